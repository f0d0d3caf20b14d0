package com.galrerel.compass.di

import android.content.Context

/**
 * Holds the application context the tracker works with.
 */
object CompassComponent {
    lateinit var context: Context
}
