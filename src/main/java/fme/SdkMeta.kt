/*
 * Holds the SDK's name and version as compile-time string constants.
 */
package fme

object SdkMeta {
    const val sdkName = "vwo-fme-android-sdk"
    const val sdkVersion = "1.0.0"
}
