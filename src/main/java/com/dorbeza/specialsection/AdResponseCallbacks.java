package com.dorbeza.specialsection;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Ad fetch responses are dispatched to listeners using this interface
 */
public interface AdResponseCallbacks {
  /**
   * Called when the ad arrives as a bitmap rather than a ready-made view.
   */
  void onReceiveAd(final Bitmap adImage);

  void onReceiveAd(final View adView);

  void onFailedReceivingAd(String errorMessage);
}
