package com.ixtania.android_google_analytics;

public final class R {

  // Prevent construction.
  private R() {
  }
}
