package com.evrerel.flagship.features.sections.model

/**
     * <p>
     * And model used only for the header bar on the scoring component.
     */
class ScoreHeader(var awayAbbrev: String?, var homeAbbrev: String?) : Score(null, null, null)
