/*
 * Builds the query parameters of one event request, in a fixed order.
 */
package com.fensaza.models.request

import java.util.UUID

class EventArchQueryParams {
    /** Query of an event request: en (event), a (account or campaign), env, eTime, random, p, visitor ua/ip, url. */
    class RequestQueryParams(
        eventName: String,
        accountId: String,
        envKey: String?,
        visitorUa: String?,
        visitorIp: String?,
        url: String
    ) {
        /**
         * Insertion order is kept, so the query lists parameters in the order init sets them.
         */
        private val params = LinkedHashMap<String, String>()

        init {
            params["en"] = eventName
            params["a"] = accountId
            envKey?.let { params["env"] = it }
            // eTime and random are fixed at construction, so each instance gets its own timestamp
            // and UUID.
            params["eTime"] = System.currentTimeMillis().toString()
            params["random"] = UUID.randomUUID().toString()
            params["p"] = "FS"
            // Empty strings are left out, the same as nulls.
            visitorUa?.takeIf { it.isNotEmpty() }?.let { params["visitor_ua"] = it }
            visitorIp?.takeIf { it.isNotEmpty() }?.let { params["visitor_ip"] = it }
            params["url"] = url
        }

        fun setEnv(value: String?) {
            // Passing null removes env rather than storing it.
            if (value == null) params.remove("env") else params["env"] = value
        }

        fun setA(value: String) {
            params["a"] = value
        }

        /**
         * Returns the live map, not a copy, so a caller's changes show up in later reads.
         */
        fun getQueryParams(): MutableMap<String, String> = params
    }
}
