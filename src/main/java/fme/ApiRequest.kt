/*
 * Describes an HTTP request and builds its URL; ApiResponse carries the status code and body text.
 */
package fme

import java.net.URLEncoder

class ApiRequest(
    val host: String?,
    val method: String,
    val path: String,
    val query: Map<String, Any>?,
    val body: Map<String, Any?>?,
    val headers: Map<String, String>,
    val protocol: String?,
    val port: Int,
    val contentType: String
) {
    fun url(): String {
        val portPart = if (port > 0) ":$port" else ""
        val queryPart = query?.takeIf { it.isNotEmpty() }?.entries?.joinToString("&", "?") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
        } ?: ""
        return "${protocol ?: "https"}://$host$portPart$path$queryPart"
    }
}

class ApiResponse(val statusCode: Int, val body: String?)
