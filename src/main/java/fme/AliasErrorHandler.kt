package fme

import com.fensaza.packages.logger.enums.LogLevelEnum

/**
 * Error handler for alias network failures.
 * Logs an ERROR with tag ALIAS_NETWORK_SDK_ERROR.
 */
internal object AliasErrorHandler : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // Throwable.message can be null, so "err" may map to null.
        val errorresponseMap = mapOf("err" to error.message)
        SdkLogger.instance.log(LogLevelEnum.ERROR, "ALIAS_NETWORK_SDK_ERROR", errorresponseMap)
    }
}
