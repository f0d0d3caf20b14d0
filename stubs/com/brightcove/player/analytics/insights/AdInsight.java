// Stand-in for the Brightcove player SDK's AdInsight (the Brightcove SDK is not served here):
// the values of one ad insight event, by name.
package com.brightcove.player.analytics.insights;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdInsight {
    public enum AdPodType {
        PRE,
        MID,
        POST
    }

    public enum AdsPodRequestMode {
        ON_LOAD,
        ON_DEMAND
    }

    private final Map<String, Object> values;

    private AdInsight(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "AdInsight" + values;
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setEventName(String v) { return put("event", v); }
        public Builder setAdsPodIndex(int v) { return put("ads_pod_index", v); }
        public Builder setAdsPodAdCount(int v) { return put("ads_pod_ad_count", v); }
        public Builder setAdsPodDuration(double v) { return put("ads_pod_duration", v); }
        public Builder setAdsPodHost(String v) { return put("ads_pod_host", v); }
        public Builder setAdPodType(AdPodType v) { return put("ads_pod_type", v); }
        public Builder setAdsPodRequestMs(long v) { return put("ads_pod_request_ms", v); }
        public Builder setAdsPodRequestMode(AdsPodRequestMode v) { return put("ads_pod_request_mode", v); }
        public Builder setAdsPodTimeOffset(long v) { return put("ads_pod_time_offset", v); }
        public Builder setAdsAdIndex(int v) { return put("ads_ad_index", v); }
        public Builder setAdsAdDealId(String v) { return put("ads_ad_deal_id", v); }
        public Builder setAdsAdWrapperSystems(String[] v) { return put("ads_ad_wrapper_systems", v); }
        public Builder setAdsAdSystem(String v) { return put("ads_ad_system", v); }
        public Builder setAdsAdStartMs(long v) { return put("ads_ad_start_ms", v); }
        public Builder setAdsAdAdvertiser(String v) { return put("ads_ad_advertiser", v); }
        public Builder setAdsAdContentType(String v) { return put("ads_ad_content_type", v); }
        public Builder setAdsAdIsci(String v) { return put("ads_ad_isci", v); }
        public Builder setAdsAdCreativeId(String v) { return put("ads_ad_creative_id", v); }
        public Builder setAdsAdDuration(double v) { return put("ads_ad_duration", v); }
        public Builder setAdsAdTitle(String v) { return put("ads_ad_title", v); }
        public Builder setAdsAdMediaUrlDomain(String v) { return put("ads_ad_media_url_domain", v); }
        public Builder setAdsAdAudibleDuration(double v) { return put("ads_ad_audible_duration", v); }
        public Builder setAdsAdPlayDuration(double v) { return put("ads_ad_play_duration", v); }
        public Builder setAdsAdSkipped(boolean v) { return put("ads_ad_skipped", v); }
        public Builder setAdsAdInteraction(boolean v) { return put("ads_ad_interaction", v); }
        public Builder setAdsAdSkipTimeOffset(long v) { return put("ads_ad_skip_time_offset", v); }

        public AdInsight build() {
            return new AdInsight(values);
        }
    }
}
