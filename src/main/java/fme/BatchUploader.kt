/*
 * One shared instance that hands upload requests, with their reason, to EventUploader.
 */
package fme

class BatchUploader {
    fun upload(reason: String): Boolean = EventUploader.upload(reason)

    companion object {
        val instance = BatchUploader()
    }
}
