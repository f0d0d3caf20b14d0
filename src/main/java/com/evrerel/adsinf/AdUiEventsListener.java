/*
 * Hooks to show or remove a loading spinner and to show an offline ad.
 */
package com.evrerel.adsinf;

import android.view.View;

public interface AdUiEventsListener {

    void addProgressBar(View view);
    void removeProgressBar(View view);
    void showOfflineAd(View adContainer, View offlineAdView);
}
