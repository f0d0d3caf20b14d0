/*
 * Keeps the main activity's alerts badge equal to the number of unread recent notifications while
 * the activity is in the foreground. onResume subscribes to the alerts manager's stream and
 * onPause unsubscribes, so badge updates arrive only between those two calls.
 */
package com.ixtania.plugins

import android.util.Log
import com.selrator.BaseMainActivity
import com.selrator.IMainApp
import com.evrerel.plugins.MainActivityPlugin
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class AlertsBadgePlugin(private val mainActivity: BaseMainActivity) : MainActivityPlugin() {

    private var subscription: Subscription? = null

    override fun onResume() {
        super.onResume()

        // Unread filtering happens before observeOn, and observeOn moves delivery to the main
        // thread because the badge is a view.
        val recentlyReceivedAlertsFlowable = ((mainActivity.applicationContext as IMainApp).mainAppController.alertsManager)
            .recentNotifications
            .map { notifications ->
                notifications.filterNot { it.isRead }
            }
            .observeOn(AndroidSchedulers.mainThread())

        // Each emission replaces the badge count. After the error callback runs, the stream ends,
        // and the badge keeps its last value until the next resume.
        subscription = recentlyReceivedAlertsFlowable.subscribe({ notifications ->
            setAlertsBadge(notifications.size)
        }, { e ->
            Log.w("AlertsBadgePlugin", "Couldn't read recent notifications", e)
        })
    }

    private fun setAlertsBadge(count: Int) {
        // 3 is the navigation panel slot of the alerts item
        mainActivity.navPanel?.setBadge(count, 3)
    }

    override fun onPause() {
        super.onPause()
        subscription?.unsubscribe()
    }
}
