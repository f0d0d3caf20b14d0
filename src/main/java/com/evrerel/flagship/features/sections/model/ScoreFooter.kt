package com.evrerel.flagship.features.sections.model

/**
     * <p>
     * Model used only for the bottom bar on the scoring component.
     */
class ScoreFooter( var awayScore: String?, var homeScore: String?) : Score(null, null, null)
