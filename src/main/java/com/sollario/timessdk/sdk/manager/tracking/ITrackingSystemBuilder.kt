/*
 * Fluent builder contract in which each with* call returns a builder so the calls chain, and
 * buildTrackingSystem() turns the gathered context, keys, helper and config into an
 * ITrackingSystem.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.content.Context

import com.sollario.configlib.model.TrackingSystemConfig

interface ITrackingSystemBuilder {
    fun withContext(context: Context): ITrackingSystemBuilder
    fun withKeys(keys: HashMap<String, String>?): ITrackingSystemBuilder
    fun withTrackingHelper(trackingHelper: ITrackingHelper?): ITrackingSystemBuilder
    fun withConfig(trackingSystemConfig: TrackingSystemConfig): ITrackingSystemBuilder

    fun buildTrackingSystem(): ITrackingSystem
}
