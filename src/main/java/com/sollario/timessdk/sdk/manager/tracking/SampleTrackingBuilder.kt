/*
 * Minimal builder that hands itself to SampleTrackingSystem, which then reads its settings from
 * this builder.
 */
package com.sollario.timessdk.sdk.manager.tracking

open class SampleTrackingBuilder : BaseTrackingBuilder() {

    override fun buildTrackingSystem(): ITrackingSystem {
        return SampleTrackingSystem(this)
    }

}
