package com.quadator.connatixplayersdk.internal.imasdk.models

/** IMA ad events of the player's external ad service, by their JS name. */
enum class IMAPlayerAdEventType(val value: String) {
    AD_REQUEST("adRequest"),
    AD_LOADED("adLoaded"),
    AD_STARTED("adStarted"),
    AD_COMPLETE("adComplete"),
    AD_SKIPPED("adSkipped"),
    AD_ERROR("adError")
}
