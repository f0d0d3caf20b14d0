/*
 * Wires push notifications into the application at install time. It initializes the shared
 * PushNotificationFactory and installs PushNotificationService. It then registers an alerts
 * manager backed by the service's storage, and sets the default builder provider on the
 * application. The order matters: the factory needs init before it builds icons, and the service
 * must be installed before getInstance is called, since it is null until then.
 */
package com.ixtania.pushnotifications;

import com.selrator.BaseApplication;
import com.selrator.config.DefaultConfigManager;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.DefaultNotificationBuilderProvider;
import com.ixtania.plugins.ApplicationHook;
import com.lorvalor.android.volley.RequestQueue;

public class PushNotificationAppHook implements ApplicationHook {

    @Override
    public void install(BaseApplication baseApplication) {
        RequestQueue requestQueue = baseApplication.getMainAppController().getRequestQueue();
        PushNotificationFactory pushNotificationFactory = PushNotificationFactory.getInstance();
        // The cast fails with ClassCastException if the application's config manager is another
        // implementation.
        DefaultConfigManager configManager = (DefaultConfigManager) baseApplication.getConfigManager();
        DefaultNotificationBuilderProvider notificationBuilderProvider = new DefaultNotificationBuilderProvider(baseApplication);

        pushNotificationFactory.init(baseApplication, requestQueue);
        PushNotificationService.install(baseApplication, notificationBuilderProvider, pushNotificationFactory);

        // Depends on the install call above having created the service singleton and its
        // PushAlertsStorage.
        PushNotificationsAlertsManager pushNotificationsAlertsManager = new PushNotificationsAlertsManager(
                baseApplication,
                PushNotificationService.getInstance().getAlertsStorage(),
                configManager
        );

        AlertsManager.getInstance().addInstance(pushNotificationsAlertsManager);

        baseApplication.setNotificationBuilderProvider(notificationBuilderProvider);
    }
}
