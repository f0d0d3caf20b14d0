/*
 * Reports whether this is the app's first launch and whether its version code has risen since the
 * last recorded launch. It does this by reading two values from a private SharedPreferences file
 * and then overwriting them. Because every call records the launch, only the first call after
 * install sees isFirstLaunch as true.
 */
package com.dorbeza.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

object AppLaunchUtil {

    private const val PREFS_NAME = "AppLaunchPrefs"
    private const val FIRST_LAUNCH_KEY = "isFirstLaunch"
    private const val APP_VERSION_KEY = "appVersion"

    data class LaunchState(
        val isFirstLaunch: Boolean,
        val isUpdated: Boolean
    )

    fun checkAppLaunchState(context: Context): LaunchState {
        val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        /**
         * A missing key defaults to true, so a fresh install reports a first launch.
         */
        val isFirstLaunch = sharedPreferences.getBoolean(FIRST_LAUNCH_KEY, true)
        val savedVersionCode = sharedPreferences.getInt(APP_VERSION_KEY, -1)
        val currentVersionCode = getAppVersion(context)

        /**
         * -1 means no version was ever stored, so a fresh install is never an update. A saved 12
         * with a current 13 gives true; a saved 13 with a current 13 gives false.
         */
        val isUpdated = savedVersionCode != -1 && savedVersionCode < currentVersionCode

        // Always record that the app has launched and store the current version
        sharedPreferences.edit().apply {
            putBoolean(FIRST_LAUNCH_KEY, false) // Mark that this isn't the first launch anymore
            putInt(APP_VERSION_KEY, currentVersionCode) // Save the current version
            // apply writes in the background, but the values read above are already held, so the
            // returned state is not affected.
            apply()
        }

        Log.i("APP VERSION >>>>>>>> ", currentVersionCode.toString())

        return LaunchState(isFirstLaunch, isUpdated)
    }

    /**
     * Returns -1 when the package lookup fails, the same value the check above treats as no stored
     * version.
     */
    private fun getAppVersion(context: Context): Int {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            -1
        }
    }

}
