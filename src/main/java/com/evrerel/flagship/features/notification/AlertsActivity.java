package com.evrerel.flagship.features.notification;

import androidx.fragment.app.Fragment;

/**
 * Host of the alerts screens: the alerts list, the on/off settings and the topics.
 */
public interface AlertsActivity {

    Fragment openAlertsList(int containerId, boolean force);

    Fragment openAlertsSettings(int containerId);

    Fragment openAlertsTopics(boolean isFromCustomize, int containerId);

    void openNotification(String url, String title, String source);

    AlertsSettings getAlertsSettings();
}
