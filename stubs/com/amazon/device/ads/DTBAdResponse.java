// Stand-in for Amazon APS' DTBAdResponse (com.amazon.android:aps-sdk is not served here).
package com.amazon.device.ads;

public class DTBAdResponse {
}
