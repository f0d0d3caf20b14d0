package fme

/** Account and server the SDK talks to. */
class SdkConfig(
    val accountId: Int,
    val sdkKey: String,
    val envKey: String,
    val host: String,
    val scheme: String,
    val port: Int
) {
    companion object {
        @Volatile
        var instance: SdkConfig? = null
    }
}
