package com.galrerel.compass.core.model.compass

/**
 * Page technology values up to 100 that an Android app may report (4 = Android app).
 */
val androidCorePageTypes: List<Int> = listOf(4)
