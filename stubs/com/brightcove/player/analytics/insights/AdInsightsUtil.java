// Stand-in for the Brightcove player SDK's AdInsightsUtil (the Brightcove SDK is not served here).
package com.brightcove.player.analytics.insights;

import android.view.View;

public final class AdInsightsUtil {
    private AdInsightsUtil() {
    }

    public static double millisToSeconds(long millis) {
        return millis / 1000.0;
    }

    public static boolean isAdDisplayContainerShown(View adView) {
        return adView.isShown() && adView.getWidth() > 0 && adView.getHeight() > 0;
    }
}
