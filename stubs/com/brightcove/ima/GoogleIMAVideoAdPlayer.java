// Stand-in for the Brightcove IMA plugin's GoogleIMAVideoAdPlayer (the Brightcove SDK is not
// served here). No ad is ever loaded, so there is no current ad or ad media.
package com.brightcove.ima;

import com.brightcove.player.ads.AdAsset;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;

public class GoogleIMAVideoAdPlayer {
    private Ad ad;
    private AdMediaInfo currentAdMediaInfo;

    public Ad getAd() {
        return ad;
    }

    public AdMediaInfo getCurrentAdMediaInfo() {
        return currentAdMediaInfo;
    }

    public AdAsset.AdType getAdType(AdPodInfo adPodInfo) {
        int podIndex = adPodInfo.getPodIndex();
        if (podIndex == 0) {
            return AdAsset.AdType.PREROLL;
        } else if (podIndex == -1) {
            return AdAsset.AdType.POSTROLL;
        }
        return AdAsset.AdType.MIDROLL;
    }
}
