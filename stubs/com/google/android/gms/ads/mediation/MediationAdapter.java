// Stand-in for Google Mobile Ads' MediationAdapter (play-services-ads is not served here).
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
