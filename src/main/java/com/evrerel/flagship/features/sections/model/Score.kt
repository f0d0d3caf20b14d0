package com.evrerel.flagship.features.sections.model

import java.io.Serializable

/**
 * <p>
 * Scoring and responsible for the <code>Scoring Feature</code>.
 */
 open class Score(
        var line: String?,
        var home: String?,
        var away: String?) : Serializable
