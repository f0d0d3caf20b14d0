/*
 * Shows the one-time alert settings dialog once the user has selected enough top-bar tabs.
 * onResume and onTopBarTabSelected both run the same check. The threshold is read lazily from
 * NotificationService and cached. The dialog appears only while alerts are disabled and the shown
 * flag in preferences is unset, and once it appears that flag is set so later checks skip it.
 */
package com.ixtania.plugins.notifications;

import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.selrator.BaseMainActivity;
import com.selrator.notifications.AlertSettingsFragment;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.NotificationService;
import com.selrator.settings.BasePrefUtils;
import com.evrerel.plugins.MainActivityPlugin;

public class NotificationsActivityPlugin extends MainActivityPlugin {

    // number of tab actions before the alerts dialog is shown
    private int actionsBeforeAlertDialog = -1;
    /**
     * Counts tab selections for this plugin instance only. It starts at 0 and is not persisted, so
     * a new instance begins counting again.
     */
    private int tabSwipeCount;
    /**
     * Guards readActionsBeforeCount so NotificationService is queried at most once per instance.
     */
    private boolean propertiesLoaded = false;
    private final BaseMainActivity baseMainActivity;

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
        // The count is incremented before the check, so a threshold of 3 shows the dialog on the
        // third selection. A threshold of 0 shows it on the first onResume, with no tab selected.
        tabSwipeCount++;
        scheduleAlertsDialog();
    }

    private void scheduleAlertsDialog() {
        boolean alertsEnabled = AlertsManager.getInstance().isAlertsEnabled();
        // If the dialog was already shown or alerts are on, nothing else runs, and the threshold
        // is not even read.
        if (!BasePrefUtils.isAlertsDialogShown(baseMainActivity) && !alertsEnabled) {
            actionsBeforeAlertDialog = readActionsBeforeCount();
            // A negative threshold, such as the initial -1, never shows the dialog.
            if (actionsBeforeAlertDialog >= 0 && tabSwipeCount >= actionsBeforeAlertDialog) {
                showAlertsDialog();
            }
        }
    }

    private int readActionsBeforeCount() {
        if (propertiesLoaded) {
            // Returns the cached value, which scheduleAlertsDialog then assigns back to the same
            // field.
            return actionsBeforeAlertDialog;
        } else {
            actionsBeforeAlertDialog = NotificationService.getNotificationActionCount(baseMainActivity);
            propertiesLoaded = true;
            return actionsBeforeAlertDialog;
        }
    }

    private void showAlertsDialog() {
        AlertSettingsFragment dialogFragment = new AlertSettingsFragment();
        Bundle bundle = new Bundle();
        // AlertSettingsFragment reads the one-time screen type from its arguments under this key.
        bundle.putInt("param_screenType", AlertSettingsFragment.SCREEN_ONE_TIME);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(baseMainActivity.getSupportFragmentManager(), "alerts-app-dialog");
        // The flag is set right after show is requested, so a later onResume or tab selection does
        // not open a second dialog.
        BasePrefUtils.setAlertsDialogShown(baseMainActivity, true);
    }
}
