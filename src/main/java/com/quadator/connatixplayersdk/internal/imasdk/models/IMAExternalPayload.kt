/*
 * Serializable sealed type for external IMA payloads, each carrying an id.
 */
package com.quadator.connatixplayersdk.internal.imasdk.models

import kotlinx.serialization.Serializable

@Serializable
sealed interface IMAExternalPayload {
    val id: String
}
