/*
 * Loops forever, running a batch upload after each interval; a zero or negative configured
 * interval falls back to 180 seconds.
 */
package fme

import kotlinx.coroutines.delay

class UploadLoop {


    suspend fun run() {
        while (true) {
            val intervalMs = UploadSettings.intervalMillis.let {
                if (it > 0L) it else 180_000L
            }
            delay(intervalMs)
            BatchUploader.instance.upload("Online time based batch uploader")
        }
    }
}
