package com.velsarix.android.models

/** The push configuration of this application. */
data class PNApplicationConfig(val appKey: String, val subscriberId: String)
