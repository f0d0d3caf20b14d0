/*
 * Error handed to PushSDK completion callbacks, holding only a message.
 */
package com.velsarix.android.models

data class PNError(val message: String)
