package com.evrerel.flagship.features.sections.model

import java.io.Serializable

/**
 * <p>
 * Scoring and responsible for the <code>Scoring Feature</code>.
 */
data class Scoring (
        var home:List<Leader>? = null,
        var away:List<Leader>? = null
): Serializable
