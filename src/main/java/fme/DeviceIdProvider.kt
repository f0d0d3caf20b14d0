package fme

import android.content.Context
import java.util.UUID

/** A random id made once per installation and kept in shared preferences. */
class DeviceIdProvider {
    fun getDeviceId(context: Context?): String? {
        val prefs = context?.getSharedPreferences("vwo_fme_device", Context.MODE_PRIVATE) ?: return null
        return prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
    }
}
