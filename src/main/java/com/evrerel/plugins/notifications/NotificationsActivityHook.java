/*
 * When the activity is a BaseMainActivity, registers the notifications plugin and then the alerts
 * badge plugin on it; any other activity is left untouched.
 */
package com.evrerel.plugins.notifications;

import android.app.Activity;

import com.evrerel.plugins.ActivityHook;
import com.selrator.BaseMainActivity;

/**
 * Installed through ServiceLoader: gives the main activity the alerts opt-in plugin.
 */
public class NotificationsActivityHook implements ActivityHook {

    @Override
    public void install(Activity activity) {
        if (activity instanceof BaseMainActivity) {
            BaseMainActivity mainActivity = (BaseMainActivity) activity;
            mainActivity.registerPlugin(new com.ixtania.plugins.notifications.NotificationsActivityPlugin(mainActivity));
            mainActivity.registerPlugin(new com.ixtania.plugins.AlertsBadgePlugin(mainActivity));
        }
    }
}
