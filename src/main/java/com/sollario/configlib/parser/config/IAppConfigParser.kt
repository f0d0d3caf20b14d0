/*
 * Declares the steps of parsing the app configuration; each takes an optional org.json node and
 * returns a model or null. In AppConfigParser, parseApp reaches every other step except
 * parseConsentElements, directly or through another helper. Overriding one step therefore changes
 * what parseApp builds.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.App
import com.sollario.configlib.model.CmpConsent
import com.sollario.configlib.model.ConsentElements
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.model.Theme
import com.sollario.configlib.model.TopIcon
import com.sollario.configlib.model.TrackingEvent
import com.sollario.configlib.model.TrackingSystemConfigs
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import org.json.JSONArray
import org.json.JSONObject

interface IAppConfigParser {

    /**
     * The entry point; every other method returns a piece that it assembles.
     */
    fun parseApp(node: JSONObject?) : App?
    fun parseKeys(node: JSONObject?) : HashMap<String?, String?>?
    fun parseTrackingSystems(node: JSONArray?) : TrackingSystemConfigs?
    fun parseTrackingEvents(node: JSONArray?) : List<TrackingEvent>?
    fun parseEntitlements(node: JSONObject?): Map<String, String>?
    fun parseCmpConsent(node: JSONObject?) : CmpConsent?
    fun parseConsentElements(node: JSONObject?) : ConsentElements?
    fun parseHelperScreens(node: JSONArray?) : List<HelperScreen>?
    fun parseVideo(node: JSONObject?) : TemplateVideo?
    fun parseTopIcons(node: JSONArray?) : List<TopIcon>?
    fun parseAppPlatforms(node: JSONArray?) : List<Int>?
    fun parseAppTheme(node: JSONObject?) : Theme?
}
