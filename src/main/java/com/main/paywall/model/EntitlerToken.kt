/*
 * Wraps one JWT string, empty by default, kept through code shrinking.
 */
package com.main.paywall.model

import androidx.annotation.Keep

@Keep
data class EntitlerToken (
    var jwt: String = "")
