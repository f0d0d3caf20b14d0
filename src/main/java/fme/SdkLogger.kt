/*
 * Writes keyed log lines with their data map to Android's log, dropping those below the minimum
 * level, which defaults to INFO.
 */
package fme

import android.util.Log
import com.fensaza.packages.logger.enums.LogLevelEnum

class SdkLogger(var minLevel: LogLevelEnum = LogLevelEnum.INFO) {
    fun log(level: LogLevelEnum, key: String, data: Map<String, Any?> = emptyMap()) {
        if (level.priority >= minLevel.priority) Log.println(level.priority, "VWO", "$key $data")
    }

    companion object {
        val instance = SdkLogger()
    }
}
