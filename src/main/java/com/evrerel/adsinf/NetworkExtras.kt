/*
 * Pairs a mediation adapter class, which defaults to the AdMob adapter, with an extras bundle for
 * it.
 */
package com.evrerel.adsinf

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.mediation.MediationAdapter

data class NetworkExtras(val adapterClass: Class<out MediationAdapter?>? = AdMobAdapter::class.java, val networkExtrasBundle: Bundle?)
