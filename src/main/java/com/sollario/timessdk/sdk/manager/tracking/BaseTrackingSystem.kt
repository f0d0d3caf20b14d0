/*
 * Turns configured tracking event templates into flat maps of string parameters for an analytics
 * platform. A template's property values are text with %TOKEN% placeholders. parseParams fills
 * each one from the event's input parameters, then from values remembered across earlier events in
 * storedProperties, then from global device, app and user state. It finally blanks any value that
 * is still a bare placeholder. Per-token overrides in the tracking config rename enum-like values
 * and choose date output formats; updateStoredProperties must be called with each event's params
 * for remembered values to change.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity
import android.content.res.Configuration
import android.util.Log
import com.sollario.configlib.model.TrackingEvent
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.MiscUtils
import com.sollario.utilities.NetworkUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

abstract class BaseTrackingSystem<T : BaseTrackingBuilder>(private val builder: T) : ITrackingSystem {

    /**
     * Tokens resolved by getGlobalParamValue from device, app and user state rather than from
     * event params; they are matched ignoring case and replaced in this list's order.
     */
    val globalParams: List<String> = listOf(
        "%ORIENTATION%",
        "%CONNECTIVITY_TYPE%",
        "%CONNECTION%",
        "%APP_VERSION%",
        "%USER_AUTH_LEVEL%",
        "%USER_AUTH_TYPE%",
        "%USER_REGISTERED%",
        "%CUSTOMER_TYPE%",
        "%CUSTOMER_ID%",
        "%PLATFORM%",
        "%DEVICE%",
        "%DEVICE_TYPE%",
        "%DEVICE_ADVERTISING_ID%",
        "%LATEST_EDITION%",
        "%BUNDLE_ID%",
        "%EDITION_NAME%",
        "%USERID%",
        "%EMAIL%",
        "%DEVICE_ID%",
        "%TIMESTAMP%",
        "%EDITION_REGION%",
        "%PAGE_SITE_REGION%",
        "%REGION%",
        "%DEVICE_INFO%",
        "%OS_VERSION%",
        "%OS%",
        "%PARENT_SITE%",
        "%PARENT_SITE_REGION%"
    )

    /**
     * Falls back to an empty map when the config has none, so a default pass in parseParams adds
     * nothing.
     */
    protected val defaultEventProperties: Map<String, String> =
        builder.config.defaultEventProperties ?: hashMapOf() //Hashmap of properties to always add on to an event if there is no value from the passed in parameters

    /**
     * Keyed by the value side of config.storeProperties; populateParams reads it as the fallback
     * when input params leave a template unchanged.
     */
    protected val storedProperties: MutableMap<String, String> =
        hashMapOf() //Hashmap of properties remembered from other events

    protected var activity: Activity? = null

    init {
        // The activity is kept only when the builder's context is an Activity; any other context
        // leaves it null until updateActivity.
        activity = if (builder.context is Activity) {
            builder.context as Activity
        } else {
            null
        }
        // Called from init, so an override runs before subclass properties are initialized and
        // must not rely on them.
        prepopulateStoredProperties()
    }

    /**
     * Initially populate the storedProperties map with empty values if no values are present
     * These will be overridden as events are tracked
     */
    open fun prepopulateStoredProperties() {
        builder.config.storeProperties?.forEach {
            // Each stored name starts empty, so the fallback lookup in populateParams finds an
            // entry and substitutes an empty value rather than keeping the placeholder, until an
            // event supplies a real one.
            storedProperties[it.value] = ""
        }
    }

    /**
     * Updates the storedProperties map with values from the passed in eventParams map according
     * to the tracking config. If config keys are configured, only events with one of those keys are stored
     * @param configKey The key of the current event in the tracking config
     * @param eventParams a Map of the properties supplied with the triggerEvent
     */
    open fun updateStoredProperties(
        configKey: String?,
        eventParams: Map<String, String>
    ) {
        try {
            // A null key list lets every event store values; otherwise configKey must be listed,
            // so a null configKey is stored only if the list holds null.
            if (builder.config.storePropertiesConfigKeys != null &&
                builder.config.storePropertiesConfigKeys?.contains(configKey) != true
            ) {
                return
            }

            // Each storeProperties entry reads eventParams by its key and stores under its value;
            // names the event lacks keep their earlier value, which is how values carry from one
            // event to later ones.
            builder.config.storeProperties?.forEach { storeProp ->
                eventParams[storeProp.key]?.let { newStoredValue ->
                    storedProperties[storeProp.value] = newStoredValue
                }
            }
        }catch (e:Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Returns a list of trackingEvents configured in the tracking config whose event name matches the inputted "eventName",
     * falling back to the alternative names supplied by the tracking helper
     */
    open fun trackerEventTemplateFromName(eventName: String): List<TrackingEvent>? {
        try {
            val list = mutableListOf<TrackingEvent>()
            // Names match exactly and case-sensitively, and every matching template is kept, so
            // one name can yield several templates.
            builder.config.events?.let {
                it.filter { it?.eventName == eventName }.let {
                    if (it.isNotEmpty()) {
                        list.addAll(it)
                    }
                }
            }

            if (list.isEmpty()) {
                // Alternatives are tried only when no direct match exists; matches for every
                // alternative are appended in the helper's order. No match at all returns an empty
                // list, while null signals an exception.
                builder.mTrackingHelper?.translateEventNameToAlternative(eventName)
                    ?.let { alternates ->
                        alternates.forEach { name ->
                            val newList = builder.config.events?.filter { it?.eventName == name }
                            if (!newList.isNullOrEmpty()) {
                                list.addAll(newList)
                            }
                        }
                    }
            }
            return list
        }catch (e:Throwable)
        {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Converts a list of Expected Parameters defined in the tracking config events into a Map of key/parameterValues to send to the tracking platform
     * @param inputParams Parameters supplied to trigger the event
     * @param properties parameter mappings described in the tracking config
     * @param storedProperties properties to be sent if there is no supplied value present
     * @param defaultProperties parameter mappings for default parameters
     */
    open fun parseParams(
        inputParams: Map<String, Any?>?,
        properties: Map<String, String>?,
        defaultProperties: Map<String, String>,
        storedProperties: Map<String, String>? = null
    ): Map<String, String> {

        val params = mutableMapOf<String, String>()
        try {
            populateParams(params, inputParams, properties, storedProperties)
            // Defaults are filled second and written without checking, so a key present in both
            // maps ends up with the default mapping's value.
            populateParams(params, inputParams, defaultProperties, storedProperties)

            // Only a value that is entirely one placeholder is blanked: "%SECTION%" becomes "",
            // while "news/%SECTION%" is sent as is. Replacing values of existing keys leaves the
            // map's structure unchanged, so this is allowed inside forEach.
            params.forEach { (key, value) ->
                if (value.startsWith("%") && value.endsWith("%")) {
                    params[key] = ""
                }
            }
        } catch (e: Throwable) {
            // A throw from any lookup, such as a wrong-typed value at a cast in getParamValue,
            // stops filling; the entries written so far are returned without the blanking step.
            e.printStackTrace()
        }

        return params
    }

    /**
     * Writes one entry per mapping: the key is the outgoing parameter name and the value is a
     * placeholder template resolved in the stages below.
     */
    open fun populateParams(
        params: MutableMap<String, String>,
        inputParams: Map<String, Any?>?,
        properties: Map<String, String>?,
        storedProperties: Map<String, String>?
    ) {
        properties?.forEach {
            var paramValue = populateValue(it.value, inputParams)
            // If input params changed nothing, the result still contains the whole template, so
            // the class's storedProperties map fills it instead, starting again from the raw
            // template. For example, "%SECTION%" with no "%SECTION%" input key falls back to a
            // stored "%SECTION%" entry.
            if (paramValue.contains(it.value)) {
                paramValue =
                    populateValue(it.value, this.storedProperties)
            }

            paramValue = applyGlobalParams(paramValue)

            // Lowercasing applies to the fully substituted value, including global values such as
            // the model name.
            if (builder.config.forceLowerCase == true) {
                paramValue = paramValue.lowercase()
            }

            params[it.key] = paramValue
        }
    }

    open fun populateValue(
        value: String, eventParams: Map<String, Any?>?
    ): String {
        // Text with no % holds no placeholder and is returned untouched.
        if (!value.contains("%")) return value

        var newValue = value
        eventParams?.forEach {
            // Keys are matched as literal substrings ignoring case, so they are written as the
            // full placeholder. With value "%SECTION%|%TITLE%" and params {"%title%": "Hi"}, the
            // result is "%SECTION%|Hi". Each replacement works on the text left by earlier ones,
            // in map iteration order.
            if (!newValue.contains(it.key, true)) {
                return@forEach
            }

            // getParamValue receives the map's own key, so its case-sensitive branches apply only
            // when the key's case matches exactly.
            val paramValue = getParamValue(it.key, eventParams)

            newValue = newValue.replace(
                it.key,
                paramValue,
                true
            )
        }
        return newValue
    }

    open fun isDateParam(param: String): Boolean {
        return when (param) {
            "%ARTICLEPUBTIME%",
            "%ARTICLEUPDATETIME%",
            "%PUBLISHED_DATE%",
            "%EDDATE%",
            "%DATE%" -> true
            else -> false
        }
    }

    /**
     * Resolves one input placeholder to text. newMappings holds the matching config override or a
     * date format, which the branches below use to rename values.
     */
    open fun getParamValue(
        param: String, inputParams: Map<String, Any?>
    ): String {
        //Check if we have any different mappings for the given eventparameters
        val newMappings = overrideValues(param)

        return when (param) {
            "%TYPE%" -> {
                inputParams[param] as String
                "todo"
            }

            "%ARTICLE_DIRECT_CONVERSION%" -> {
                // Only the literal values "true" and "false" go through the override map; for
                // example, an override {"true": "yes"} sends "yes". Other values pass through
                // unchanged, and a missing or non-String value throws at the cast.
                val key = inputParams[param] as String

                if (key == "true" || key == "false") {
                    return newMappings[key] ?: key
                }

                return key
            }

            "%SUBSCRIBER%" -> {
                // Works the same way with "metered" and "premium": an override {"premium": "paid"}
                // sends "paid", and "free" passes through unchanged.
                val key = inputParams[param] as String

                if (key == "metered" || key == "premium") {
                    return newMappings[key] ?: key
                }

                return key
            }

            "%PURCHASE_ARTICLE_ACCESS_LEVEL%" -> {
                // Unlike %SUBSCRIBER%, any value other than "metered" or "premium" is sent as an
                // empty string.
                val key = inputParams[param] as String
                if (key == "metered" || key == "premium") {
                    return newMappings[key] ?: key
                }
                return ""
            }

            "%PUBLISHED_DATE%",
            "%EDDATE%",
            "%ARTICLEPUBTIME%",
            "%DATE%",
            "%ARTICLEUPDATETIME%" -> {
                // A missing or non-String date becomes "", which parses to nothing and is returned
                // as "".
                val date = inputParams[param] as? String ?: ""

                try {
                    //Check if we have a more specific output date format for this parameter, otherwise it defaults to universal "dateFormat" key in the tracking config if one exists
                    val dateFormat = newMappings["format"] ?: ""

                    if (dateFormat.isNotEmpty()) {
                        // Numeric input longer than 11 digits is taken as milliseconds and
                        // shorter input as seconds since the epoch.
                        if (date.isNotEmpty() && date.toDoubleOrNull() != null) {
                            // A decimal such as "12.5" passes the Double check but fails toLong,
                            // which lands in the catch and returns the raw text.
                            val unix = date.toLong()
                            // Formatting uses the device's default locale and time zone, whereas
                            // some parse patterns read the input as UTC.
                            val format = java.text.SimpleDateFormat(dateFormat, Locale.getDefault())
                            return format.format(java.util.Date(if (date.length > 11) unix else unix * 1000))
                        } else {
                            // Non-numeric text goes through the pattern list; if no pattern
                            // matches, control falls to the raw date return.
                            parseInputDateUsingSdf(date)?.let { d ->
                                val format =
                                    java.text.SimpleDateFormat(dateFormat, Locale.getDefault())
                                return format.format(d)
                            }

                        }
                    } else {
                        // Without a configured format, any parsable date is sent as ISO 8601 text
                        // from Gson's ISO8601Utils.
                        val d = parseInputDateUsingSdf(date)
                        d?.let {
                            return com.google.gson.internal.bind.util.ISO8601Utils.format(d)
                        }
                    }
                }
                catch(e: Throwable){
                    Log.w(this.javaClass.simpleName, "Error parsing [${date}]")
                }
                // Reached when parsing fails or throws, so the original text is sent unchanged.
                return date
            }

            else -> {
                // Any other placeholder is sent as its value's text: strings as is, other objects
                // through toString, and null as empty.
                inputParams[param].let {
                    when (it) {
                        is String -> {
                            return it
                        }

                        else -> {
                            return it?.toString() ?: ""
                        }
                    }
                }

            }
        }
    }

    open fun parseInputDateUsingSdf(input: String): java.util.Date? {

        // Holds the last failure, so the single warning at the end reports it.
        var e: Throwable? = null
        try {
            // Integer input is treated as epoch time with the same 11-digit rule as getParamValue,
            // so "1234567890" becomes 1234567890000 ms.
            if (input.toLongOrNull() != null) {
                if (input.length > 11) {
                    return java.util.Date(input.toLong())
                } else {
                    return java.util.Date(input.toLong() * 1000)
                }
            }

            // New formatter instances are built on every call, so none is shared between threads.
            val dateFormats = listOf(
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") },
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") },
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH),

                SimpleDateFormat("EEE, d MMMM yyyy H:m:s z", Locale.ENGLISH),
                SimpleDateFormat("EEE, dd MMMM yyyy HH:mm:ss z", Locale.ENGLISH),
                SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH),
                SimpleDateFormat("EEE, d MMM yyyy HH:m:s z", Locale.ENGLISH),
                SimpleDateFormat("EEE, MM/dd/yy", Locale.ENGLISH),
                SimpleDateFormat("ddMMyyHHmm", Locale.ENGLISH),
                SimpleDateFormat("d MMMM yyyy H:m:s z", Locale.ENGLISH),
                SimpleDateFormat("dd MM yyyy HH:mm:ss z", Locale.ENGLISH),
                SimpleDateFormat("E, d MMMM yyyy HH:mm:ss z", Locale.ENGLISH),
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH),
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH),
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH),
                SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH),
                SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH),
                SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH),
                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            )

            dateFormats.forEach {
                try {
                    it.isLenient = false

                    // parse(String) may stop before the end of the input, so an earlier listed
                    // pattern can also match a longer input. Order decides which pattern wins;
                    // the first two patterns read the time in UTC, and other unquoted-zone
                    // patterns read the time in the default time zone.
                    return it.parse(input)
                } catch (ee: Throwable) {
                    e = ee
                }
            }
        } catch (ee: Throwable) {
            e = ee
        }

        // Reached only when no pattern parsed the input; callers then fall back to the raw string.
        Log.w(this.javaClass.simpleName, "Error trying to SDF: ${e?.message}")
        return null
    }

    /**
     * Returns the config override whose key equals eventParam ignoring case. The first match wins
     * and fully replaces the date defaults below, so a date override without a "format" entry
     * yields ISO output. Otherwise date tokens get a one-entry "format" map, and every other token
     * gets an empty map.
     */
    open fun overrideValues(
        eventParam: String
    ): Map<String, String> {
        //check for manual overrides
        builder.config.overrides?.forEach {
            if (it.key.lowercase() == eventParam.lowercase()) {
                return it.value
            }
        }

        //If we don't have a manual override default dates to THE required format if possible
        if (isDateParam(eventParam)) {
            // A null or empty configured format gives an empty map, which makes getParamValue send
            // ISO text instead.
            when (eventParam) {
                "%PUBLISHED_DATE%", "%ARTICLEPUBTIME%", "%ARTICLEUPDATETIME%" -> {
                    builder.config.lastUpdatedFormat?.let {
                        if (it.isNotEmpty()) {
                            return mapOf(
                                "format" to it
                            )
                        }
                    }
                }

                else -> {
                    builder.config.dateFormat?.let {
                        if (it.isNotEmpty()) {
                            return mapOf(
                                "format" to it
                            )
                        }
                    }
                }
            }
        }

        return mapOf()
    }

    open fun applyGlobalParams(value: String): String {
        // Runs after event and stored substitution, so a token the event already filled is gone
        // before globals are considered. Each global's value is computed only if its token is
        // present.
        if (!value.contains("%")) return value

        var newValue = value
        globalParams.forEach {
            if (!newValue.contains(it, true)) {
                return@forEach
            }

            newValue = newValue.replace(
                it, getGlobalParamValue(it), true
            )
        }

        return newValue
    }

    /**
     * Overrides are looked up per token, so a config override keyed by %DEVICE% renames that
     * token's outputs. Unlisted tokens such as %DEVICE_ADVERTISING_ID% and %PARENT_SITE% come back
     * unchanged, so a value made only of one, with no event or stored value, is later blanked by
     * parseParams.
     */
    open fun getGlobalParamValue(param: String): String {
        //Check if we have any different mappings for the given eventparameters
        val newMappings = overrideValues(param)

        return when (param) {
            "%ORIENTATION%" -> {
                // Anything other than landscape, including an undefined orientation, reports
                // portrait.
                return if (builder.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    "landscape"
                } else {
                    "portrait"
                }
            }

            "%CONNECTIVITY_TYPE%",
            "%CONNECTION%" -> {
                // Offline is checked first; when the device is connected but not on Wi-Fi,
                // NetworkUtils supplies the network class text.
                return if (NetworkUtils.isConnected(builder.context)) {
                    if (!NetworkUtils.isConnectedWifi(builder.context)) {
                        NetworkUtils.getNetworkClass(builder.context)!!
                    } else {
                        "wifi"
                    }
                } else {
                    "offline"
                }
            }

            "%APP_VERSION%" -> MiscUtils.getAppVersion(builder.context)
            "%USER_AUTH_LEVEL%" -> {
                val isLoggedIn =
                    ReaderManagerInstance.getInstance().securityManager.isLoggedIn()
                // Override keys only rename the two outputs: {"premiumLoggedIn": "paid"} sends
                // "paid" for a logged-in reader and "anonymous" otherwise.
                if (newMappings.isNotEmpty()) {
                    if (isLoggedIn) {
                        return newMappings["premiumLoggedIn"] ?: "premium"
                    } else {
                        return newMappings["anonymous"] ?: "anonymous"
                    }
                } else {
                    return if (isLoggedIn) {
                        "premium"
                    } else {
                        "anonymous"
                    }
                }
            }

            "%USER_REGISTERED%",
            "%CUSTOMER_TYPE%" -> {
                val isLoggedIn =
                    ReaderManagerInstance.getInstance().securityManager.isLoggedIn()

                // The logged-out rename is read from the "anonymous" key, but its default here is
                // "not registered".
                if (newMappings.isNotEmpty()) {
                    if (isLoggedIn) {
                        return newMappings["registered"] ?: "registered"
                    } else {
                        return newMappings["anonymous"] ?: "not registered"
                    }
                } else {
                    return if (isLoggedIn) {
                        "registered"
                    } else {
                        "not registered"
                    }
                }
            }

            "%CUSTOMER_ID%",
            "%USERID%" -> {
                // A null customer id sends an empty string, so either token disappears from the
                // value.
                val customerId =
                    ReaderManagerInstance.getInstance().securityManager.userDetails.customerId
                return customerId ?: ""
            }

            "%PLATFORM%" -> "android"
            "%DEVICE%" -> {
                // An empty override string counts as absent and falls back to the built-in name.
                if (DeviceUtils.isPhone(builder.context)) {
                    return newMappings["androidphone"]?.let {
                        if (it.isNotEmpty()) it else "android phone"
                    } ?: "android phone"
                }

                return newMappings["androidtablet"]?.let {
                    if (it.isNotEmpty()) it else "android tablet"
                } ?: "android tablet"
            }

            "%DEVICE_TYPE%" -> {
                return if (DeviceUtils.isPhone(builder.context)) {
                    "mobile"
                } else {
                    "tablet"
                }
            }

            "%LATEST_EDITION%" -> {
                // Formatted from the current clock in the device's default locale and time zone.
                return SimpleDateFormat(
                    "MM/dd/yyyy", Locale.getDefault()
                ).format(java.util.Date(System.currentTimeMillis()))
            }

            "%BUNDLE_ID%" -> builder.context.packageName
            "%EDITION_NAME%", "%TIMESTAMP%" -> System.currentTimeMillis()
                .toString()

            "%OS_VERSION%", "%OS%" -> android.os.Build.VERSION.RELEASE

            "%EMAIL%" -> {
                return ReaderManagerInstance.getInstance().securityManager.userDetails.userEmail
                    ?: "not logged in"
            }

            "%USER_AUTH_TYPE%" -> {
                val isLoggedIn =
                    ReaderManagerInstance.getInstance().securityManager.isLoggedIn()
                val hasSubscription =
                    ReaderManagerInstance.getInstance().securityManager.hasSubscription()

                if (newMappings.isNotEmpty()) {
                    // Subscription is checked before login, so a subscriber reports "iap", or the
                    // premiumLoggedIn rename, whether or not logged in.
                    if (hasSubscription) return newMappings["premiumLoggedIn"] ?: "iap"

                    if (isLoggedIn) return newMappings["loggedIn"] ?: "registered"

                    return newMappings["anonymous"] ?: "guest"
                } else {
                    if (hasSubscription) return "iap"

                    return if (isLoggedIn) {
                        "registered"
                    } else {
                        "guest"
                    }
                }
            }

            "%REGION%", "%EDITION_REGION%",
            "%PAGE_SITE_REGION%", "%PARENT_SITE_REGION%" -> {
                // All four region tokens read the same string resource, so they match each other.
                return builder.context.getString(R.string.analytics_region)
            }

            "%DEVICE_ID%" -> {
                // Both %DEVICE_ID% and %DEVICE_INFO% send the device model name.
                return android.os.Build.MODEL
            }

            "%DEVICE_INFO%" -> {
                return android.os.Build.MODEL
            }

            else -> param //Param not found, send this value in the expectation they will have overridden values in the tracking config
        }
    }

    /**
     * Replaces the activity captured at construction, which stays null for a non-Activity context
     * until this is called.
     */
    override fun updateActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * Empty defaults, so subclasses override only the lifecycle callbacks they need.
     */
    override fun onNewIntent(activity: Activity) {}

    override fun onPause(activity: Activity) {}

    override fun onResume(activity: Activity) {}

    /**
     * Maps a short app code to an edition region; any unrecognised code gives "uk".
     */
    open fun getEditionRegion(shortAppCode: String): String {
        return when (shortAppCode) {
            "THETIM" -> "national"
            "TIMSCO" -> "scotland"
            "TIMIRE" -> "ireland"
            "TIMULS" -> "ulster"
            else -> "uk"
        }
    }

    /**
     * Uses the same codes as getEditionRegion but groups them differently: TIMSCO and TIMULS share
     * one result, and unknown codes give "uk".
     */
    open fun getParentSiteRegion(shortAppCode: String): String {
        return when (shortAppCode) {
            "TIMIRE" -> return "ireland"
            "THETIM" -> return "uk"
            "TIMSCO" -> return "row"
            "TIMULS" -> return "row"
            else -> "uk"
        }
    }

    /**
     * Falls back to "UNKNOWN" when the SDK instance, its consent manager or the consent string is
     * null.
     */
    open fun getConsentString(): String {
        return SdkManagerInstance.getInstance()?.consentManager?.consentString ?: "UNKNOWN"
    }

}
