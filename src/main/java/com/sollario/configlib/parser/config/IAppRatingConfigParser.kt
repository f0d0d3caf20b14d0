/*
 * Contract for turning a nullable JSON node into an AppRatingConfig or null.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.AppRatingConfig
import org.json.JSONObject

interface IAppRatingConfigParser {
    fun parseAppRatingConfig(node: JSONObject?): AppRatingConfig?
}
