/*
 * Gathers a tracking system's inputs through chained with* calls, each returning this same
 * builder; subclasses supply buildTrackingSystem(). Because context and config are lateinit,
 * withContext() and withConfig() must run before either is read, or Kotlin throws
 * UninitializedPropertyAccessException. keys and the tracking helper may stay null.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.content.Context

import com.sollario.configlib.model.TrackingSystemConfig

abstract class BaseTrackingBuilder : ITrackingSystemBuilder {
    lateinit var context: Context
    lateinit var config: TrackingSystemConfig
    open var mTrackingHelper: ITrackingHelper? = null
    open var keys: HashMap<String, String>? = null

    override fun withContext(context: Context): ITrackingSystemBuilder {
        this.context = context
        return this
    }

    override fun withKeys(keys: HashMap<String, String>?): ITrackingSystemBuilder {
        this.keys = keys
        return this
    }

    override fun withTrackingHelper(trackingHelper: ITrackingHelper?): ITrackingSystemBuilder {
        this.mTrackingHelper = trackingHelper
        return this
    }

    override fun withConfig(trackingSystemConfig: TrackingSystemConfig): ITrackingSystemBuilder {
        this.config = trackingSystemConfig
        return this
    }

}
