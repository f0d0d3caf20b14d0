/*
 * Shows the one-time alert settings dialog when the activity first resumes and records in shared
 * preferences that it has been shown. Each onResume reads a boolean flag. When the flag is false,
 * the dialog is shown and the flag is set to true right away, so later resumes skip it whatever
 * the user chose. The preference file and key come from the constructor, and @JvmOverloads gives
 * Java callers the shorter constructors.
 */
package com.ixtania.plugins.notifications

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.selrator.notifications.AlertSettingsFragment
import com.evrerel.plugins.ActivityPlugin

open class AlertsPermissionPlugin @JvmOverloads constructor(
    private val activity: FragmentActivity,
    private val prefFileName: String = "AlertsSettings",
    private val prefAlertDialogShownKey: String = "PREF_ALERT_DIALOG_SHOWN"
) : ActivityPlugin() {

    override fun onResume() {
        super.onResume()
        scheduleAlertsDialog()
    }

    private fun scheduleAlertsDialog() {
        if (!isAlertsDialogShown(activity)) {
            showAlertsDialog()
        }
    }

    private fun showAlertsDialog() {
        val dialog = AlertSettingsFragment()
        val bundle = Bundle()
        bundle.putInt("param_screenType", AlertSettingsFragment.SCREEN_ONE_TIME)
        dialog.arguments = bundle
        dialog.show(activity.supportFragmentManager, "alerts-app-dialog")
        // Uses apply, which updates the in-memory preferences at once and writes to disk in the
        // background.
        setAlertsDialogShown(activity, true)
    }

    /**
     * Protected so that subclasses can read the flag, or reset it through setAlertsDialogShown to
     * show the dialog again.
     */
    protected fun isAlertsDialogShown(activity: FragmentActivity): Boolean {
        return activity.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
            .getBoolean(prefAlertDialogShownKey, false)
    }

    protected fun setAlertsDialogShown(activity: FragmentActivity, shown: Boolean) {
        activity.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(prefAlertDialogShownKey, shown)
            .apply()
    }

}
