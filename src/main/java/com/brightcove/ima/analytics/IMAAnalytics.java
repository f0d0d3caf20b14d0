/*
 * Collects timing, playback and identity data for IMA ads and turns it into AdInsight records for
 * whole pods and for single ads. Each insight reads the current ad fresh from the
 * GoogleIMAVideoAdPlayer. Callers stamp request and load times through paired setters, and the
 * derived durations are only meaningful when each pair is called in order. While an ad plays,
 * startAdInsightTimerTasks runs a one-second timer on its own thread that counts play seconds and
 * emits one adViewableImpression event. finishAdInsightsTimerTasks stops the timer, and
 * resetAdInsightValues clears per-ad state before the next ad.
 */
package com.brightcove.ima.analytics;

import android.util.Log;
import android.view.View;

import com.brightcove.ima.GoogleIMAVideoAdPlayer;
import com.brightcove.player.ads.AdAsset;
import com.brightcove.player.analytics.insights.AdInsight;
import com.brightcove.player.analytics.insights.AdInsightsUtil;
import com.brightcove.player.broadcasts.VolumeChangeMonitor;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extracts analytics data for IMA Ad Insights
 */
@Emits(events = {"adViewableImpression",})
@ListensFor(events = {})
public class IMAAnalytics extends AbstractComponent {

    private static final String TAG = "IMAAnalytics";

    // Wall-clock start of the pod request, read only by setAdsPodRequestMs.
    private long adPodRequestStartTime = 0;

    private long adsPodRequestMs = 0;

    // Wall-clock time the ad loaded, used as the base for adsAdStartTime.
    private long adLoadedTimeMs = 0;

    private long adsAdStartTime = 0;

    private List<Float> adCuePoints;

    // Seconds counted by the timer thread and read on the caller's thread, hence volatile; the
    // count stops growing at the ad's duration.
    private volatile double adsAdPlayDuration = 0;

    // Refreshed each time an insight is built and also read by the timer task.
    private volatile Ad currentAd;

    private boolean adsAdSkipped = false;

    private boolean adsAdInteraction = false;

    private boolean adViewableImpressionTriggered = false;

    private volatile boolean isContentPaused = false;

    private VolumeChangeMonitor volumeChangeMonitor;

    // Timer ticks during which the ad container was shown; the ticks need not be consecutive.
    private int adViewableSeconds = 0;

    // Last resolved host, returned again when the ad index falls outside adsRequests.
    private String adPodHost = "";

    private Timer adInsightsTimer;

    private final GoogleIMAVideoAdPlayer googleIMAVideoAdPlayer;

    private final List<AdsRequest> adsRequests;

    private final BaseVideoView videoView;

    private final View adView;

    public IMAAnalytics(EventEmitter eventEmitter,
                        GoogleIMAVideoAdPlayer googleIMAVideoAdPlayer,
                        List<AdsRequest> adsRequests,
                        BaseVideoView videoView,
                        View adView) {

        super(eventEmitter, IMAAnalytics.class);
        this.googleIMAVideoAdPlayer = googleIMAVideoAdPlayer;
        this.adsRequests = adsRequests;
        this.videoView = videoView;
        this.adView = adView;
    }

    /**
     * Returns an ad pod insight with all the data needed for the current ad pod.
     *
     * @param eventName - String with the event name.
     * @return AdInsight the ad pod insight, or null if there is no current ad
     */
    public AdInsight getAdPodInsight(String eventName) {

        // Storing the ad here feeds the private helpers below, which all read currentAd, so they
        // must run after this line.
        currentAd = googleIMAVideoAdPlayer.getAd();

        if (currentAd == null) {
            return null;
        }

        AdPodInfo info = currentAd.getAdPodInfo();

        return new AdInsight.Builder()
            .setEventName(eventName)
            .setAdsPodIndex(getAdsPodIndex())
            .setAdsPodAdCount(info.getTotalAds())
            .setAdsPodDuration(info.getMaxDuration())
            .setAdsPodHost(getAdPodHost())
            .setAdPodType(getAdPodType())
            .setAdsPodRequestMs(adsPodRequestMs)
            .setAdsPodRequestMode(getAdsPodRequestMode())
            .setAdsPodTimeOffset(getAdsPodTimeOffset())
            .build();
    }

    /**
     * Returns an ad insight with all the needed data.
     *
     * @param eventName - String with the event name.
     * @return AdInsight the ad insight
     */
    public AdInsight getAdInsight(String eventName) {

        currentAd = googleIMAVideoAdPlayer.getAd();

        AdInsight.Builder adInsightBuilder = new AdInsight.Builder().setEventName(eventName);

        // With no current ad, the insight carries only the event name.
        if (currentAd != null) {
            adInsightBuilder.setAdsPodIndex(getAdsPodIndex())
                .setAdsAdIndex(getAdsAdIndex())
                .setAdsAdDealId(currentAd.getDealId())
                .setAdsAdWrapperSystems(currentAd.getAdWrapperSystems())
                .setAdsAdSystem(currentAd.getAdSystem())
                .setAdsAdStartMs(adsAdStartTime)
                .setAdsAdAdvertiser(currentAd.getAdvertiserName())
                .setAdsAdContentType(currentAd.getContentType())
                .setAdsAdIsci(currentAd.getCreativeAdId())
                .setAdsAdCreativeId(currentAd.getCreativeId())
                .setAdsAdDuration(currentAd.getDuration())
                .setAdsAdTitle(currentAd.getTitle())
                .setAdsAdMediaUrlDomain(getAdsAdMediaUrl());

            // Play totals, skip and interaction flags are attached only on completion, once the
            // timer has counted the whole ad.
            if (eventName.equals("ad_complete")) {
                double audibleDuration = getAudibleDuration();
                // A negative audible duration, meaning more muted time than counted play time, is
                // left out.
                if (audibleDuration >= 0) {
                    adInsightBuilder.setAdsAdAudibleDuration(audibleDuration);
                }
                if (adsAdPlayDuration >= 0) {
                    adInsightBuilder.setAdsAdPlayDuration(adsAdPlayDuration);
                }
                adInsightBuilder.setAdsAdSkipped(adsAdSkipped);
                adInsightBuilder.setAdsAdInteraction(adsAdInteraction);
            }

            if (currentAd.isSkippable()) {
                // The skip offset is truncated to a whole number, so 5.7 becomes 5.
                adInsightBuilder.setAdsAdSkipTimeOffset((long) currentAd.getSkipTimeOffset());
            }
        }

        return adInsightBuilder.build();
    }

    private String getAdsAdMediaUrl() {
        try {
            AdMediaInfo adMediaInfo = googleIMAVideoAdPlayer.getCurrentAdMediaInfo();
            if (adMediaInfo != null) {
                // Only the host part of the media URL is kept; missing media info or a malformed
                // URL yields null.
                return new URL(adMediaInfo.getUrl()).getHost();
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error getting ad media URL", e);
        }
        return null;
    }

    private int getAdsAdIndex() {
        AdPodInfo info = currentAd.getAdPodInfo();
        // IMA ad positions start at 1, so the first ad in a pod gives index 0.
        return info.getAdPosition() - 1;
    }

    private AdInsight.AdPodType getAdPodType() {
        AdAsset.AdType type = getCurrentAdType();
        if (type == AdAsset.AdType.PREROLL) {
            return AdInsight.AdPodType.PRE;
        } else if (type == AdAsset.AdType.POSTROLL) {
            return AdInsight.AdPodType.POST;
        }
        // Any type that is neither preroll nor postroll is reported as a mid-roll pod.
        return AdInsight.AdPodType.MID;
    }

    private int getAdsPodIndex() {
        AdPodInfo info = currentAd.getAdPodInfo();
        AdAsset.AdType type = googleIMAVideoAdPlayer.getAdType(info);
        // Post-roll pods are reported with index -1 instead of IMA's pod index.
        return (AdAsset.AdType.POSTROLL == type) ? -1 : info.getPodIndex();
    }

    private AdAsset.AdType getCurrentAdType() {
        AdPodInfo info = currentAd.getAdPodInfo();
        return googleIMAVideoAdPlayer.getAdType(info);
    }

    private AdInsight.AdsPodRequestMode getAdsPodRequestMode() {
        // Cue points supplied up front mean ads were scheduled on load; a null or empty list
        // counts as on demand.
        if (adCuePoints != null && adCuePoints.size() > 0) {
            return AdInsight.AdsPodRequestMode.ON_LOAD;
        }
        return AdInsight.AdsPodRequestMode.ON_DEMAND;
    }

    private String getAdPodHost() {
        try {
            // The ad's position in its pod selects which AdsRequest supplies the host, so the
            // second ad (index 1) reads adsRequests.get(1).
            int index = getAdsAdIndex();
            if (index < adsRequests.size()) {
                AdsRequest myRequest = adsRequests.get(index);
                this.adPodHost = new URL(myRequest.getAdTagUrl()).getHost();
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error getting ad pod host URL", e);
            // A malformed URL returns null and leaves the cached host unchanged.
            return null;
        }
        return this.adPodHost;
    }

    private long getAdsPodTimeOffset() {
        AdPodInfo adPodInfo = currentAd.getAdPodInfo();
        double timeOffset = adPodInfo.getTimeOffset();
        // An offset of 0.0 marks a pre-roll at the start of content.
        if (timeOffset == 0.0) {
            return 0;
        } else if (timeOffset == -1.0) {
            // Post-roll: offset is taken from the content duration
            return videoView.getDurationLong();
        }
        // Other offsets are in seconds and are converted to milliseconds, so 15.5 becomes 15500.
        return (long) (timeOffset * 1000.0);
    }

    private VolumeChangeMonitor getVolumeChangeMonitor() {
        // The monitor is created lazily from the ad view's context and then reused.
        if (this.volumeChangeMonitor == null) {
            this.volumeChangeMonitor = new VolumeChangeMonitor(adView.getContext());
        }
        return this.volumeChangeMonitor;
    }

    private double getAudibleDuration() {
        // Play seconds are truncated to a whole number and time spent at volume zero is
        // subtracted, so 10 play seconds with 3 muted gives 7.
        return (long) adsAdPlayDuration - getVolumeChangeMonitor().getVolumeZeroDuration();
    }

    public void setAdCuePoints(List<Float> adCuePoints) {
        this.adCuePoints = adCuePoints;
    }

    public void setAdPodRequestStartTime(){
        this.adPodRequestStartTime = System.currentTimeMillis();
    }

    public void setAdsPodRequestMs() {
        // Must follow setAdPodRequestStartTime; a start at T and this call at T+450 ms store 450.
        this.adsPodRequestMs = System.currentTimeMillis() - this.adPodRequestStartTime;
    }

    public void setAdLoadedTimeMs() {
        this.adLoadedTimeMs = System.currentTimeMillis();
    }

    public void setAdsAdStartTime() {
        // Time from ad load to ad start; if adLoadedTimeMs is still 0 after a reset, the result
        // equals the current clock time.
        this.adsAdStartTime = System.currentTimeMillis() - this.adLoadedTimeMs;
    }

    public void setContentPaused(boolean contentPaused) {
        this.isContentPaused = contentPaused;
    }

    public void setAdsAdSkipped() {
        this.adsAdSkipped = true;
    }

    public void setAdsAdInteraction() {
        this.adsAdInteraction = true;
    }

    public void startAdInsightTimerTasks() {
        setContentPaused(false);
        getVolumeChangeMonitor().startMonitoring();
        this.adInsightsTimer = new Timer();
        // The task runs at once and then every 1000 ms on the timer's own thread, so each tick
        // stands for one second of play.
        this.adInsightsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks while content is flagged paused add neither play seconds nor viewable
                // seconds.
                if (!isContentPaused) {
                    emitAdViewableImpressionIfNeeded();
                    // Locks the component so the increment cannot interleave with
                    // resetAdInsightValues, which synchronizes on the same object.
                    synchronized (IMAAnalytics.this) {
                        if (adsAdPlayDuration < currentAd.getDuration()) {
                            adsAdPlayDuration += 1.0;
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    public void finishAdInsightsTimerTasks() {
        getVolumeChangeMonitor().stopMonitoring();
        if (this.adInsightsTimer != null) {
            this.adInsightsTimer.cancel();
            // cancel stops future ticks, and purge removes cancelled tasks from the timer's queue.
            this.adInsightsTimer.purge();
        }
    }

    private void emitAdViewableImpressionIfNeeded() {
        // The event fires at most once per ad, until a reset clears the flag.
        if (!adViewableImpressionTriggered) {
            if (this.adView != null) {
                boolean isShown = AdInsightsUtil.isAdDisplayContainerShown(this.adView);
                if (isShown) {
                    adViewableSeconds += 1;
                }
                // Two shown ticks trigger the event, so an ad shown on ticks 1 and 3 emits on tick
                // 3.
                if (adViewableSeconds >= 2) {
                    Map<String, Object> properties = new HashMap<String, Object>();
                    properties.put("video", videoView.getCurrentVideo());
                    properties.put("adInsights", getAdInsight("ad_viewable_impression"));
                    getEventEmitter().emit("adViewableImpression", properties);
                    adViewableImpressionTriggered = true;
                }
            } else {
                Log.e(TAG, "emitAdViewableImpressionIfNeeded: AdView is null");
            }
        }
    }

    // Clears per-ad counters and flags, while adPodRequestStartTime, adCuePoints and adPodHost
    // keep their values.
    public synchronized void resetAdInsightValues() {
        setContentPaused(false);
        adViewableImpressionTriggered = false;
        adsAdInteraction = false;
        adsAdSkipped = false;
        adsAdPlayDuration = 0;
        adViewableSeconds = 0;
        adsAdStartTime = 0;
        adLoadedTimeMs = 0;
        adsPodRequestMs = 0;
    }

}
