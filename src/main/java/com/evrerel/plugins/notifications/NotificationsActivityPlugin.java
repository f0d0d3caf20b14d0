/*
 * Main-screen plugin that offers the alert settings dialog once, after enough top-bar tab
 * selections, if alerts are currently off. Both onResume and each tab selection call the
 * scheduling check; the threshold is read from the notification service on the first check and
 * cached. Showing the dialog records a preference flag, after which later checks return early.
 */
package com.evrerel.plugins.notifications;

import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.selrator.BaseMainActivity;
import com.selrator.notifications.AlertSettingsFragment;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.NotificationService;
import com.selrator.settings.BasePrefUtils;
import com.evrerel.plugins.MainActivityPlugin;

public class NotificationsActivityPlugin extends MainActivityPlugin {

    private final BaseMainActivity baseMainActivity;
    /**
     * Starts at -1 and, after the first check, holds the threshold read from the notification
     * service, which later checks reuse.
     */
    private int actionsBeforeAlertDialog = -1;
    /**
     * Counts top-bar tab selections for the life of this plugin instance; it is never reset.
     */
    private int tabSwipeCount;
    private boolean propertiesLoaded = false;

    public NotificationsActivityPlugin(BaseMainActivity baseMainActivity) {
        this.baseMainActivity = baseMainActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleAlertsDialog();
    }

    @Override
    public boolean hasAlertTopics() {
        return NotificationService.hasAlertTopics(baseMainActivity);
    }

    @Override
    public boolean isNotificationSettingsOnTop() {
        return NotificationService.isAlertSettingsOnTop(baseMainActivity);
    }

    @Override
    public void onTopBarTabSelected(TabLayout.Tab tab) {
        super.onTopBarTabSelected(tab);
        tabSwipeCount++;
        scheduleAlertsDialog();
    }

    private void scheduleAlertsDialog() {
        boolean alertsDisabled = !AlertsManager.getInstance().isAlertsEnabled();
        // Leaves without reading the threshold if the dialog was already shown or alerts are
        // enabled.
        if (BasePrefUtils.isAlertsDialogShown(baseMainActivity) || !alertsDisabled) return;

        actionsBeforeAlertDialog = readActionsBeforeCount();
        // A negative threshold never shows the dialog; with a threshold of 3 it appears on the
        // third tab selection, and with 0 it appears on the first onResume.
        if (actionsBeforeAlertDialog >= 0 && tabSwipeCount >= actionsBeforeAlertDialog) {
            showAlertsDialog();
        }
    }

    /**
     * Returns the cached field from the second call on, since the first result is assigned to
     * actionsBeforeAlertDialog by the caller.
     */
    private int readActionsBeforeCount() {
        if (propertiesLoaded) {
            return actionsBeforeAlertDialog;
        }
        int actionsCount = NotificationService.getNotificationActionCount(baseMainActivity);
        propertiesLoaded = true;
        return actionsCount;
    }

    private void showAlertsDialog() {
        AlertSettingsFragment alertSettingsFragment = new AlertSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_screenType", AlertSettingsFragment.SCREEN_ONE_TIME);
        alertSettingsFragment.setArguments(bundle);
        alertSettingsFragment.show(baseMainActivity.getSupportFragmentManager(), "alerts-app-dialog");
        // Setting the flag after show means later onResume or tab checks stop at the first guard.
        BasePrefUtils.setAlertsDialogShown(baseMainActivity, true);
    }
}
