/*
 * Groups the home and away leader lists, either of which may be null.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class Leaders(var home: List<Leader>? = null,
                   var away: List<Leader>? = null) : Serializable
