/*
 * execute performs one HTTP exchange and returns its status and text, or null when the host can't
 * be reached. send turns that null or a non-2xx status into an exception, which EventUploader
 * catches to stop a batch.
 */
package fme

import java.net.HttpURLConnection
import java.net.URL

/** Sends ApiRequests over HttpURLConnection; bodies are JSON written by GsonHolder. */
class NetworkClient {
    @Volatile
    var timeoutMillis = 0
        private set

    fun initialize() {
        // Only the first call sets the 15-second default; timeoutMillis has no other setter, so
        // every request uses that value.
        if (timeoutMillis == 0) timeoutMillis = 15_000
    }

    /** Sends the request; throws on a failed connection or a non-2xx answer. */
    fun send(request: ApiRequest) {
        val response = execute(request) ?: throw IllegalStateException("No response from ${request.host}")
        if (response.statusCode !in 200..299) throw IllegalStateException("HTTP ${response.statusCode} from ${request.host}")
    }

    /** Returns the answer, or null when the server could not be reached. */
    fun execute(request: ApiRequest): ApiResponse? {
        // Called on every request so the timeout is never 0, which HttpURLConnection treats as no
        // limit.
        initialize()
        return try {
            val connection = URL(request.url()).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = request.method
                connection.connectTimeout = timeoutMillis
                connection.readTimeout = timeoutMillis
                for ((key, value) in request.headers) connection.setRequestProperty(key, value)
                if (request.body != null) {
                    connection.doOutput = true
                    // Content-Type is set only when there is a body, and after the custom headers,
                    // so it overrides any Content-Type among them.
                    connection.setRequestProperty("Content-Type", request.contentType)
                    connection.outputStream.use { it.write(GsonHolder.gson.toJson(request.body).toByteArray(Charsets.UTF_8)) }
                }
                // Reading the code sends the request; a 404, for example, returns ApiResponse(404,
                // error text) here and makes send throw.
                val code = connection.responseCode
                // errorStream can be null, which leaves the response body null.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                ApiResponse(code, stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() })
            } finally {
                connection.disconnect()
            }
        } catch (e: java.io.IOException) {
            null
        }
    }

    companion object {
        val instance = NetworkClient()
    }
}
