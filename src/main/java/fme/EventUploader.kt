/*
 * Drains the LocalStorage queue through NetworkClient, one event per request, and logs each
 * batch's outcome. Each request goes to DomainResolver's host, with scheme and port from SdkConfig
 * and headers from EventNetwork's sender.
 */
package fme

import com.fensaza.packages.logger.enums.LogLevelEnum
import org.json.JSONObject

/**
 * Uploads queued events in batches. An event leaves the queue only after its upload succeeded,
 * so a failed batch is retried on the next run.
 */
object EventUploader {
    var localStorage: LocalStorage? = null

    /**
     * Synchronised on the object, so two runs can't peek and send the same events at once.
     */
    @Synchronized
    fun upload(reason: String): Boolean {
        // With no storage set nothing can be sent, and the run reports failure.
        val storage = localStorage ?: return false
        while (true) {
            val batch = storage.peek(UploadSettings.batchSize)
            // The run returns true only once the queue is empty.
            if (batch.isEmpty()) return true
            for ((index, event) in batch.withIndex()) {
                try {
                    send(event)
                } catch (e: Exception) {
                    // Events before the failing one were already sent, so only they are dropped;
                    // e.g. a failure at index 5 removes 5 events and leaves the failing one at the
                    // head of the queue.
                    if (index > 0) storage.remove(index)
                    SdkLogger.instance.log(LogLevelEnum.DEBUG, "BATCH_UPLOAD_FAILED", mapOf("reason" to reason, "err" to e.toString()))
                    return false
                }
            }
            storage.remove(batch.size)
            SdkLogger.instance.log(LogLevelEnum.DEBUG, "BATCH_UPLOADED", mapOf("reason" to reason, "count" to batch.size.toString()))
        }
    }

    private fun send(event: JSONObject) {
        // An exception thrown here is caught in upload and ends the run with false.
        val config = SdkConfig.instance ?: throw IllegalStateException("SDK not initialised")
        val query = event.getJSONObject("query")
        NetworkClient.instance.send(
            ApiRequest(
                host = DomainResolver.resolve(),
                method = "POST",
                path = "/events/t",
                query = query.keys().asSequence().associateWith { query.getString(it) },
                body = toMap(event.optJSONObject("body")),
                headers = EventNetwork.sender.buildHeaders(null, null),
                protocol = config.scheme,
                port = config.port,
                contentType = "application/json"
            )
        )
    }

    /**
     * Round-trips through Gson into a plain map, so JSON numbers come back as Double; a missing
     * body gives null, and the request then carries no body.
     */
    internal fun toMap(json: JSONObject?): Map<String, Any?>? = json?.let { GsonHolder.gson.fromJson(it.toString(), Map::class.java) }
        ?.let { @Suppress("UNCHECKED_CAST") (it as Map<String, Any?>) }
}
