/*
 * Supplies notification settings and icon resource ids to the rest of the app through static
 * helpers. Settings come from the live app config, then from a JSON config bundled as a raw
 * resource that is parsed once and cached, then from an empty Notifications object, so callers
 * always get a settings object. Icons are looked up by name among drawables, then mipmaps, and
 * then fall back to the application icon.
 */
package com.selrator.notifications;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.selrator.BaseApplication;
import com.selrator.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.selrator.config.Notifications;
import com.selrator.maincontroller.R;
import com.evrerel.android.commons.config.BaseConfig;
import com.evrerel.android.commons.util.Utils;

import java.util.List;

public class NotificationService {

    private static final String TAG = "NotificationService";

    /**
     * Cache for the bundled config; it stays null after a failed parse, so the next call tries to
     * parse it again.
     */
    private static AppConfig defaultConfig;

    public static int getSmallIcon(Context context) {
        return getIcon("notification_icon", context);
    }

    public static int getLargeIcon(Context context) {
        return getIcon("notification_icon_large", context);
    }

    public static int getNotificationActionCount(Context context) {
        final Notifications settings = getNotificationSettings(context);
        return settings.getActionsBeforeAlert();
    }

    public static List<String> getAutoSubscribeTopics(Context context) {
        final Notifications settings = getNotificationSettings(context);
        return settings.getAutoSubscribeTopics();
    }

    /**
     * Every link in the chain is null-checked, so a missing config or an empty topic list yields
     * false.
     */
    public static boolean hasAlertTopics(Context context) {
        final DefaultConfigManager configManager = (DefaultConfigManager)((BaseApplication)context.getApplicationContext()).getConfigManager();
        return (configManager != null
                && configManager.getAppConfig() != null
                && configManager.getAppConfig().getPushTopics() != null
                && !configManager.getAppConfig().getPushTopics().isEmpty());
    }

    public static boolean isAlertSettingsOnTop(Context context) {
        final Notifications settings = getNotificationSettings(context);
        return settings.getAlertSettingsOnTop();
    }

    /**
     * getIdentifier returns 0 for a missing name, so the resId > 0 test moves on to the mipmap
     * lookup and then to the application icon. The fallback drawable is used only if the app's own
     * package cannot be found.
     */
    private static int getIcon(String name, Context context) {
        try {
            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (resId > 0)
                return resId;
            resId = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
            if (resId > 0)
                return resId;
        } catch (Throwable e) {
            Log.e(TAG, "getIcon: ", e);
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            return R.drawable.notification_icon_fallback;
        }
    }

    private static AppConfig loadDefaultConfig(Context context) {
        if (defaultConfig == null) {
            try {
                String json = Utils.inputStreamToString(context.getResources().openRawResource(R.raw.notifications_config));
                defaultConfig = (AppConfig) BaseConfig.configFromJsonString(context, json, AppConfig.class);
            } catch (Throwable e) {
                Log.w(TAG, "Can not read notification config");
            }
        }
        return defaultConfig;
    }

    /**
     * Order of choice: the live app config's notifications section, then the bundled default's
     * section, then a new empty Notifications when both are missing or unreadable.
     */
    private static Notifications getNotificationSettings(Context context) {
        final DefaultConfigManager configManager = (DefaultConfigManager)((BaseApplication)context.getApplicationContext()).getConfigManager();
        final AppConfig appConfig = configManager.getAppConfig();
        final Notifications settings;
        if (appConfig != null && appConfig.getNotifications() != null) {
            settings = appConfig.getNotifications();
        } else {
            AppConfig defaultConfig = loadDefaultConfig(context);
            settings = (defaultConfig == null || defaultConfig.getNotifications() == null)
                    ? new Notifications() : defaultConfig.getNotifications();
        }
        return settings;
    }
}
