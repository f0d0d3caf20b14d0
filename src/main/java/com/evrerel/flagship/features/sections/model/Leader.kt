/*
 * Holds one optional type, player and value, kept as raw strings.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class Leader(var type: String? = null,
                  var player: String? = null,
                  var value: String? = null) : Serializable
