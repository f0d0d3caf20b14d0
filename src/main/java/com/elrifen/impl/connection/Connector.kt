/*
 * Posts a batch of commands as one JSON body with the app id, an optional domain group and profile
 * id, and returns the answers keyed by command id. Each call opens and disconnects its own
 * HttpURLConnection, with one timeout for both connecting and reading. HTTP and I/O failures
 * surface as ElriFenException or its NotSupportedAPIException subtype.
 */
package com.elrifen.impl.connection

import com.elrifen.impl.ElriFenException
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends a batch of commands as one JSON POST to {host}/rest/requests and splits the answers by
 * command id. HTTP 410 means the API version is no longer supported.
 */
class Connector(private val timeoutMillis: Int = 15_000) {

    class Responses(private val byId: Map<String, ElriFenResponse>) {
        fun getById(id: String): ElriFenResponse? = byId[id]
    }

    fun execute(appId: String, hostName: String, commands: List<RequestCommand>, domainGroup: String?, profileId: String?): Responses {
        // putOpt skips null values, so a missing domain group or profile id leaves that key out of
        // the body.
        val body = JSONObject()
            .put("app", appId)
            .putOpt("domainGroup", domainGroup)
            .putOpt("profileId", profileId)
            .put("commands", JSONArray(commands.map { it.toJson() }))
        // Trailing slashes are trimmed, so host "h/" and host "h" both give "h/rest/requests".
        val connection = URL(hostName.trimEnd('/') + "/rest/requests").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = timeoutMillis
            connection.readTimeout = timeoutMillis
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            if (code == HttpURLConnection.HTTP_GONE) throw NotSupportedAPIException("API not supported (HTTP 410)")
            if (code !in 200..299) throw ElriFenException("Request failed with HTTP $code")
            val text = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val array = JSONArray(text)
            val byId = HashMap<String, ElriFenResponse>()
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                val id = item.getString("id")
                // optString gives an empty string when "error" is absent, which becomes null here;
                // a repeated id keeps the last answer.
                byId[id] = ElriFenResponse(id, item.optJSONObject("result"), item.optString("error").ifEmpty { null })
            }
            return Responses(byId)
        } catch (e: IOException) {
            // Only I/O errors are wrapped here; the ElriFenExceptions thrown above pass through
            // unchanged.
            throw ElriFenException("Request failed: ${e.message}", e)
        } finally {
            connection.disconnect()
        }
    }
}
