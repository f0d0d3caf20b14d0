/*
 * Pairs a success flag and Gson JSON payload with a required error string.
 */
package com.main.paywall.model

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class ResponseDataModel (
    var success: Boolean = false,
    var data: JsonObject = JsonObject(),
    var error: String)
