package com.evrerel.adsinf

/**
 * An ad size in dp, as listed in the ads config.
 */
data class AdDimension(val w: Int, val h: Int)
