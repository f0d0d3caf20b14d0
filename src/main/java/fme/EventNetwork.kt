/*
 * Builds the query parameters and JSON body for event tracking calls and posts them to the
 * /events/t path through the shared NetworkClient. buildQueryParams and buildEventPayload read
 * SdkConfig.instance and SdkMeta to assemble the query map and the body. Both post methods wrap
 * their inputs in an ApiRequest with headers from buildHeaders, initialize the client before
 * sending, and log any exception rather than rethrowing it. Track-goal events differ from ordinary
 * ones: they drop the env key, use campaignId as a parameter and as the hashing key, and leave out
 * the visitor block.
 */
package fme

import com.fensaza.models.Settings
import com.fensaza.models.request.Event
import com.fensaza.models.request.EventArchData
import com.fensaza.models.request.EventArchPayload
import com.fensaza.models.request.EventArchQueryParams.RequestQueryParams
import com.fensaza.models.request.Props
import com.fensaza.models.request.visitor.Visitor
import com.fensaza.models.user.FMEConfig
import com.fensaza.packages.logger.enums.LogLevelEnum
import java.util.Calendar
import java.util.HashMap

/**
 * Builds and sends requests to the /events/t endpoint.
 */
object EventNetwork {

    /** Builds and sends event requests. */
    val sender = EventSender()


    /**
     * Has no fields of its own and reads only shared singletons, so the single instance in sender
     * can serve every caller.
     */
    class EventSender {

        fun buildQueryParams(
            eventName: String,
            visitorUa: String?,
            visitorIp: String?,
            isTrackGoalEvent: Boolean,
            campaignId: Int
        ): Map<String, String> {
            val accountId = SdkConfig.instance?.accountId.toString()
            // With no config loaded, the env key falls back to an empty string.
            val envKey = SdkConfig.instance?.envKey ?: ""
            // "://" is inserted after "https", so the value from DomainResolver.resolve() is a
            // bare host.
            val endpoint = "https://${DomainResolver.resolve()}/events/t"
            val params = RequestQueryParams(eventName, accountId, envKey, visitorUa, visitorIp, endpoint)
            // For track-goal events the env entry is cleared and the campaign goes in as the a
            // parameter, so campaignId 42 gives a="42".
            if (isTrackGoalEvent) {
                params.setEnv(null)
                params.setA(campaignId.toString())
            }
            params.getQueryParams()["sn"] = SdkMeta.sdkName
            params.getQueryParams()["sv"] = SdkMeta.sdkVersion

            return params.getQueryParams()
        }

        /**
         * Builds the event payload. Track-goal events hash the visitor with campaignId instead of
         * the account id and carry neither an env key nor visitor props.
         */
        fun buildEventPayload(
            visitorId: String?,
            eventName: String,
            visitorUa: String?,
            visitorIp: String?,
            isTrackGoalEvent: Boolean,
            campaignId: Int
        ): EventArchPayload {
            // Chooses the hashing key: the account id for ordinary events, campaignId for
            // track-goal ones, so campaignId 7 hashes the visitor with "7".
            val hashAccountId  = if (!isTrackGoalEvent) SdkConfig.instance?.accountId else campaignId

            val uuid = VisitorIdHasher.hash(visitorId = visitorId, accountId = hashAccountId.toString())
            val eventData = EventArchData().apply {
                // The message id joins the hashed visitor id with the current epoch millis, so two
                // events from one visitor differ by time, as in "uuid-123".
                setMsgId("$uuid-${Calendar.getInstance().timeInMillis}")
                setVisId(uuid)
                // Each payload gets a newly generated session id.
                setSessionId(FMEConfig.generateSessionId())

                // The user agent and IP are only set when non-empty, so both null and "" leave
                // these fields unset.
                if (!visitorUa.isNullOrEmpty()) {
                    setVisitor_ua(visitorUa)
                }
                if (!visitorIp.isNullOrEmpty()) {
                    setVisitor_ip(visitorIp)
                }

                setEvent(Event().apply {
                    setProps(Props().apply {
                        setSdkName(SdkMeta.sdkName)
                        setSdkVersion(SdkMeta.sdkVersion)
                        // Only ordinary events carry the env key inside the event props.
                        if (!isTrackGoalEvent) setEnvKey(SdkConfig.instance?.envKey)
                    })
                    setName(eventName)
                    setTime(System.currentTimeMillis())
                })

                // Track-goal events send no visitor object. Ordinary events send one whose props
                // hold the environment key, or "" when no config is loaded.
                setVisitor(if (!isTrackGoalEvent) {
                    Visitor().apply {
                        setProps(HashMap<String, Any>().apply {
                            if (!isTrackGoalEvent) {
                                put("vwo_fs_environment", SdkConfig.instance?.envKey ?: "")
                            }
                        })
                    }
                } else null)
            }

            // The built data is placed in the payload's d field.
            return EventArchPayload().apply { d = eventData }
        }

        /**
         * Sends an event, then clears the pending requests map.
         */
        fun postSettingsEvents(
            settings: Settings,
            queryParams: Map<String, String>,
            bodyMap: Map<String, Any?>?,
            visitorUa: String?,
            visitorIp: String?
        ) {

            // Any exception from initialize, from building the request (including the !! on a null
            // SdkConfig.instance) or from send is caught here and logged at ERROR.
            try {
                val client = NetworkClient.instance
                    client.initialize()

                val headers = buildHeaders(visitorUa, visitorIp)
                val req = ApiRequest(
                    host= DomainResolver.resolve(),
                    method = "POST",
                    path  = "/events/t",
                    query   = queryParams,
                    body    = bodyMap,
                    headers = headers,
                    protocol      = SdkConfig.instance!!.scheme,
                    port    = SdkConfig.instance!!.port,
                    contentType     = "application/json"
                )
                client.send(req)

                // The shared pending map is cleared only when send returned without throwing;
                // after a failure its entries stay in place.
                val pending = PendingRequests.requests
                if (pending.isNotEmpty()) {
                    pending.clear()
                }

            } catch (e: Exception) {
                SdkLogger.instance.log(LogLevelEnum.ERROR, "NETWORK_CALL_FAILED",sendErrorMap(e))
            }
        }

        /** Sends an event to the dev collector host without visitor headers. */
        fun postEvents(queryParams: Map<String, String>?, payload: Map<String, Any?>?) {
            // Failures here are logged at DEBUG, not ERROR as in postSettingsEvents.
            try {
                val client = NetworkClient.instance
                client.initialize()
                val headers = buildHeaders(null, null)
                // Scheme, host and port are fixed here rather than read from SdkConfig.
                client.send(
                    ApiRequest(
                        host = "dev.visualwebsiteoptimizer.com",
                        method      = "POST",
                        path       = "/events/t",
                        query        = queryParams,
                        body       = payload,
                        headers     = headers,
                        protocol = "https",
                        port = 0,
                        contentType       = "application/json"
                    )
                )
            } catch (e: Exception) { SdkLogger.instance.log(LogLevelEnum.DEBUG, "NETWORK_CALL_FAILED",networkErrorMap(e)) }
        }

        /** Recursively converts any Map into a Map<String, Any> with String keys. Null values dropped. */
        fun toStringKeyedMap(originalMap: Map<*, *>): Map<String, Any> = mutableMapOf<String, Any>().also { out ->
            for ((k, v) in originalMap) {
                // Nested maps are converted first. For example {"a": {1: "x", "b": null}} becomes
                // {"a": {}}, because the non-String key and the null value are both dropped. Lists
                // and other values are kept as they are.
                val value: Any? = if (v is Map<*, *>) toStringKeyedMap(v) else v
                if (value != null && k is String) out[k] = value
            }
        }

        // A header is added only for a non-empty value, so buildHeaders(null, null) returns an
        // empty map.
        fun buildHeaders(visitorUa: String?, visitorIp: String?): Map<String, String> {
            val headers = HashMap<String, String>()
            if (!(visitorUa.isNullOrEmpty())) {
                headers["X-Device-User-Agent"] = visitorUa
            }
            if (!(visitorIp.isNullOrEmpty())){
                headers["VWO-X-Forwarded-For"] = visitorIp
            }

            return headers
        }
        // Both error maps record the method as POST, and the exception's toString, which includes
        // its class name and message.
        class networkErrorMap(e: Exception) : HashMap<String, String>(){
            init {
                put("method", "POST")
                put("err", e.toString())
            }
        }

        class sendErrorMap(e:Exception):HashMap<String,String>(){
            init {
                put("method","POST")
                put("err",e.toString())
            }
        }

    }
}
