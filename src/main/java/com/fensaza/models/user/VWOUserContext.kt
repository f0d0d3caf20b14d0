/*
 * Carries a user's id, custom and targeting variables, a gateway service and segmentation
 * variables, and works out which id to use.
 */
package com.fensaza.models.user

import fme.AppContextHolder
import fme.DeviceIdProvider

class VWOUserContext {
    var id: String? = null
    var customVariables: Map<String, Any> = HashMap()
    var variationTargetingVariables: Map<String, Any> = HashMap()
    var vwo: GatewayService? = null
    var shouldUseDeviceIdAsUserId: Boolean = false
    var postSegmentationVariables: List<String>? = null

    /**
     * Returns the explicit id if set, otherwise the device id when the flag is on, else null; the
     * context comes from a weak reference that may already be cleared.
     */
    fun getIdBasedOnSpecificCondition(): String? {
        return id ?: run {
            if (shouldUseDeviceIdAsUserId) {
                DeviceIdProvider().getDeviceId(AppContextHolder.contextReference.get())
            } else {
                null
            }
        }
    }
}
