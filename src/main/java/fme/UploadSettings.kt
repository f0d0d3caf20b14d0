package fme

object UploadSettings {
    /** Time between batch uploads while the app runs; 0 or less means the default of 3 minutes. */
    @Volatile
    var intervalMillis: Long = 180_000L

    /** Events sent per batch. */
    @Volatile
    var batchSize: Int = 20
}
