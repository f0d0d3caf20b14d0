// Stand-in for Amazon APS' DTBAdCallback (com.amazon.android:aps-sdk is not served here).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse adResponse);
}
