package com.evrerel.flagship.features.sections.model

import java.io.Serializable

/**
 * time = "1527599944"
 * text = "<p><strong>3-pointer cuts the lead to four in the first quarter.</strong></p>"
 * line = " <br>"
 * team = "USC"
 * home = "11"
 * away = "7"
 */
data class Update(var time: String? = null,
                  var text: String? = null,
                  var line: String? = null,
                  var team: String? = null,
                  var home: String? = null,
                  var away: String? = null) : Serializable
