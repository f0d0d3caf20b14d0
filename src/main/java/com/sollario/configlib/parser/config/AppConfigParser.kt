/*
 * Turns the app section of a JSON configuration, held as org.json objects, into an App and its
 * nested model objects. parseApp is the entry point. It reads flat fields with opt getters, so
 * missing keys become empty strings, false or 0. It hands nested arrays and objects to the other
 * parse methods, which follow the same shape. Each method returns null for a null node. Every
 * method except parseEntitlements catches any Throwable, reports it to ReaderManager as a
 * ContentException and returns null. The class and its methods are open, so a subclass can replace
 * one step while parseApp still calls it.
 */
package com.sollario.configlib.parser.config

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.App
import com.sollario.configlib.model.CmpConsent
import com.sollario.configlib.model.ConsentElements
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.model.Theme
import com.sollario.configlib.model.TopIcon
import com.sollario.configlib.model.TrackingEvent
import com.sollario.configlib.model.TrackingSystemConfig
import com.sollario.configlib.model.TrackingSystemConfigs
import com.sollario.configlib.util.convertToList
import com.sollario.configlib.util.convertToMap
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import org.json.JSONArray
import org.json.JSONObject

open class AppConfigParser(protected val configInstance: ConfigInstance?) : IAppConfigParser {

    /**
     * Builds App in one constructor call. A Throwable that escapes a nested parser or the
     * constructor drops the whole App: the catch reports it and the method returns null, not a
     * partial object.
     */
    override fun parseApp(node: JSONObject?): App? {
        if (node == null) return null
        try {
            // The "analytics" array is read only when "tracking" is missing or not an array. An
            // empty "tracking" array is still chosen, and parseTrackingSystems turns it into null.
            // The keys map is cast to non-null type arguments, which erasure leaves unchecked at
            // runtime.
            return App(
                accountGuid = node.optString("accountguid"),
                appLogo = node.optString("applogo"),
                backgroundColor = node.optString("backgroundcolor"),
                customiseTopicsOnLaunch = node.optBoolean("customisetopicsonlaunch"),
                dateTimeFormat = node.optString("datetimeformat"),
                demo = node.optBoolean("demo"),
                flatplanGuid = node.optString("flatplanguid"),
                guid = node.optString("guid"),
                helperScreens = parseHelperScreens(node.optJSONArray("helperscreens")),
                hideFabIcon = node.optBoolean("hidefabicon"),
                name = node.optString("name"),
                openMode = node.optString("openmode"),
                overridePrintButtonHide = node.optBoolean("overrideprintbuttonhide"),
                overrideShareButtonHide = node.optBoolean("overridesharebuttonhide"),
                phoneType = node.optString("phonetype"),
                platforms = parseAppPlatforms(node.optJSONArray("platforms")),
                psreaderApiKey = node.optString("psreaderapikey"),
                readerSkin = node.optString("readerskin"),
                readerType = node.optString("readertype"),
                removeNewLines = node.optBoolean("removenewlines"),
                shortname = node.optString("shortname"),
                splashUrl = node.optString("splashurl"),
                tabletType = node.optString("tabletype"),
                copyright = node.optString("copyright"),
                theme = parseAppTheme(node.optJSONObject("theme")),
                tracking = parseTrackingSystems(node.optJSONArray("tracking") ?: node.optJSONArray("analytics")),
                version = node.optString("version"),
                watermarkURL = node.optString("watermarkURL"),
                keys = parseKeys(node.optJSONObject("keys")) as HashMap<String, String>?,
                cmpConsent = parseCmpConsent(node.optJSONObject("cmpconsent")),
                entitlements = parseEntitlements(node.optJSONObject("entitlements")),
                popOverArticleMessageTemplate = node.optString("popOverArticleMessageTemplate"),
                shareEditionPageMessageTemplate = node.optString("shareEditionPageMessageTemplate"),
                appStoreLink = node.optString("appStoreLink")
            )
        }
        catch (se: Throwable) {
            // this::class names the runtime class, so a subclass appears in the report under its
            // own simple name.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }

    /**
     * Copies every top-level entry as a string through optString, so {"a":1,"b":true} gives a="1"
     * and b="true". Nested objects are stored as their JSON text. An empty object gives an empty
     * map, not null.
     */
    override fun parseKeys(node: JSONObject?): HashMap<String?, String?>? {
        if (node == null) return null
        try {
            val hashMap = HashMap<String?, String?>()
            val keys = node.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                hashMap[key] = node.optString(key)
            }
            return hashMap
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }

    /**
     * Returns null for an empty array. Elements that aren't objects are skipped, so an array of
     * only non-objects yields an empty, non-null collection. Events fall back from "events" to
     * "trackerEvents".
     */
    override fun parseTrackingSystems(node: JSONArray?): TrackingSystemConfigs? {
        if (node == null) return null
        try {
            val length = node.length()
            if (length > 0) {
                val configs = TrackingSystemConfigs()
                for (i in 0 until length) {
                    val obj = node.optJSONObject(i)
                    // type falls back to "trackerType" only when the "type" key is absent; a
                    // present but empty "type" stays empty.
                    if (obj != null) configs.add(TrackingSystemConfig(
                        androidId = obj.optString("androidId"),
                        defaultEventProperties = obj.optJSONObject("defaultEventProperties")?.convertToMap(),
                        events = parseTrackingEvents(obj.optJSONArray("events") ?: obj.optJSONArray("trackerEvents")),
                        iosId = obj.optString("iosId"),
                        overrides = obj.optJSONObject("overrides")?.run {
                            // Keeps only entries whose value is itself an object, each passed
                            // through convertToMap. For {"a":{...},"b":5}, only a is stored.
                            val hashMap = HashMap<String, HashMap<String, String>>()
                            val keys = this.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                optJSONObject(key)?.convertToMap<String, String>()?.let {
                                    hashMap[key] = it
                                }
                            }
                            hashMap
                        },
                        type = obj.optString("type", obj.optString("trackerType")),
                        useconfig = obj.optBoolean("useconfig"),
                        webId = obj.optString("webId"),
                        storePropertiesConfigKeys = obj.optJSONArray("storePropertiesConfigKeys")?.convertToList()
                    ))
                }
                return configs
            }
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }

    /**
     * Follows the same shape as parseTrackingSystems: a null node or empty array gives null, and
     * non-object entries are skipped. properties stays null when absent, because the safe call
     * skips convertToMap.
     */
    override fun parseTrackingEvents(node: JSONArray?): List<TrackingEvent>? {
        if (node == null) return null
        try {
            val length = node.length()
            if (length > 0) {
                val list = ArrayList<TrackingEvent>()
                for (i in 0 until length) {
                    val obj = node.optJSONObject(i)
                    if (obj != null) list.add(TrackingEvent(
                        configKey = obj.optString("configKey"),
                        eventName = obj.optString("eventName"),
                        eventType = obj.optString("eventType"),
                        properties = obj.optJSONObject("properties")?.convertToMap()
                    ))
                }
                return list
            }
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }

    /**
     * Deserializes the whole object with Gson rather than key by key. A null node becomes the text
     * "null" through Kotlin's nullable toString, and Gson reads that as null. Nothing is caught
     * here: a Gson failure propagates, and when called from parseApp it makes the whole App null.
     */
    override fun parseEntitlements(node: JSONObject?): Map<String, String>? {
        // The anonymous TypeToken subclass keeps the generic Map<String, String> type, which a
        // class literal would lose to erasure.
        val typeToken = object : TypeToken<Map<String, String>>() {}
        val gson = Gson()
        val map: Map<String, String>? = gson.fromJson(node.toString(), typeToken.type)
        return map
    }

    /**
     * The group fields read keys with a PmId suffix: ccpaGroups comes from "ccpaGroupPmId" and
     * gdprGroups from "gdprGroupPmId". An empty object still yields a CmpConsent filled with empty
     * strings.
     */
    override fun parseCmpConsent(node: JSONObject?): CmpConsent? {
        if (node == null) return null
        try {
            return CmpConsent(
                accountId = node.optString("accountId"),
                ccpaGroups = node.optString("ccpaGroupPmId"),
                gdprGroups = node.optString("gdprGroupPmId"),
                pmId = node.optString("pmId"),
                propertyIdAndroid = node.optString("propertyIdAndroid"),
                propertyNameAndroid = node.optString("propertyNameAndroid")
            )
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }

    /**
     * parseApp never calls this method. consentData stays null when "consentData" is missing or
     * not an object.
     */
    override fun parseConsentElements(node: JSONObject?): ConsentElements? {
        if (node == null) return null
        try {
            return ConsentElements(
                consentData = node.optJSONObject("consentData")?.convertToMap(),
                consentType = node.optString("consentType")
            )
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }

    /**
     * The image fields use other JSON keys: landscapeUrl comes from "largelandscape", portraitUrl
     * from "largeportrait" and smallImage from "phone". parseTopIcons and parseVideo catch their
     * own failures, so a bad nested part leaves the screen in place with that field null.
     */
    override fun parseHelperScreens(node: JSONArray?): List<HelperScreen>? {
        if (node == null) return null
        try {
            val length = node.length()
            if (length > 0) {
                val list = ArrayList<HelperScreen>()
                for (i in 0 until length) {
                    val obj = node.optJSONObject(i)
                    if (obj != null) list.add(HelperScreen(
                        color = obj.optString("color"),
                        description = obj.optString("description"),
                        landscapeUrl = obj.optString("largelandscape"),
                        portraitUrl = obj.optString("largeportrait"),
                        smallImage = obj.optString("phone"),
                        textColor = obj.optString("textcolor"),
                        title = obj.optString("title"),
                        topIcons = parseTopIcons(obj.optJSONArray("topicons")),
                        video = parseVideo(obj.optJSONObject("video"))
                    ))
                }
                // Entries that were skipped can leave the list shorter than the array; trimToSize
                // drops the spare capacity.
                list.trimToSize()
                return list
            }
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }

    /**
     * Only a nested "brightcove" object yields a TemplateVideo. A video node without it returns
     * null through the safe call.
     */
    override fun parseVideo(node: JSONObject?): TemplateVideo? {
        if (node == null) return null
        try {
            return node.optJSONObject("brightcove")?.let { video ->
                TemplateVideo().apply {
                    this.videoId = video.optString("id")
                    this.videoAccountId = video.optString("accountid")
                    this.videoAccountPolicy = video.optString("policykey")
                }
            }
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }

    /**
     * Returns null for an empty array and skips entries that aren't objects.
     */
    override fun parseTopIcons(node: JSONArray?): List<TopIcon>? {
        if (node == null) return null
        try {
            val length = node.length()
            if (length > 0) {
                val list = ArrayList<TopIcon>()
                for (i in 0 until length) {
                    val obj = node.optJSONObject(i)
                    if (obj != null) list.add(TopIcon(
                        icon = obj.optString("icon"),
                        iconcolor = obj.optString("iconcolor")
                    ))
                }
                list.trimToSize()
                return list
            }
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }

    /**
     * Unlike the object lists, this keeps every entry: optInt gives 0 for one it can't read as a
     * number. So [1, "x", 3] gives [1, 0, 3].
     */
    override fun parseAppPlatforms(node: JSONArray?): List<Int>? {
        if (node == null) return null
        try {
            val length = node.length()
            if (length > 0) {
                val list = ArrayList<Int>()
                for (i in 0 until length) {
                    list.add(node.optInt(i))
                }
                list.trimToSize()
                return list
            }
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }

    /**
     * Missing colors and fonts become empty strings and darkFontsAndIcons becomes false, so a
     * missing value can't be told from an empty one.
     */
    override fun parseAppTheme(node: JSONObject?): Theme? {
        if (node == null) return null
        try {
            return Theme(
                brandColor = node.optString("brandcolor"),
                darkFontsAndIcons = node.optBoolean("darkfontsandicons"),
                primaryColor = node.optString("primarycolor"),
                primaryFont = node.optString("primaryfont"),
                secondaryColor = node.optString("secondarycolor"),
                secondaryFont = node.optString("secondaryfont")
            )
        }
        catch (se: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, se))
        }
        return null
    }
}
