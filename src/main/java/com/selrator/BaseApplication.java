package com.selrator;

import android.app.Activity;
import android.app.Application;

import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.ixtania.plugins.ApplicationHook;
import com.selrator.content.ContentManager;
import com.selrator.sync.AppStateListener;
import com.selrator.sync.SyncSettings;

import java.util.ServiceLoader;

/**
 * Application base: tracks the foreground activity and the app state through the subclass's
 * listener, and installs the {@link ApplicationHook}s found by ServiceLoader. Subclasses set up
 * their managers before calling {@link #onCreate()}, since the hooks use them.
 */
public abstract class BaseApplication extends Application implements IMainApp {
    private Activity currentActivity;
    private NotificationBuilderProvider notificationBuilderProvider;
    private volatile boolean targetingDisabled;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(createAppStateListener());
        for (ApplicationHook hook : ServiceLoader.load(ApplicationHook.class, getClassLoader())) {
            hook.install(this);
        }
    }

    public abstract BaseAppStateListener createAppStateListener();

    public abstract ContentManager getContentManager();

    public abstract boolean shouldUseLegacyPlayer();

    /**
     * The last resumed activity; null before the first one resumes and once it is destroyed.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public NotificationBuilderProvider getNotificationBuilderProvider() {
        return notificationBuilderProvider;
    }

    public void setNotificationBuilderProvider(NotificationBuilderProvider notificationBuilderProvider) {
        this.notificationBuilderProvider = notificationBuilderProvider;
    }

    /**
     * True once the reader has withdrawn consent to targeted ads; ads are then not requested.
     */
    public boolean isTargetingDisabled() {
        return targetingDisabled;
    }

    public void setDisableTargeting(boolean disabled) {
        targetingDisabled = disabled;
    }

    public static class BaseAppStateListener extends AppStateListener {
        public BaseAppStateListener(SyncSettings syncSettings) {
            super(syncSettings);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ((BaseApplication) activity.getApplication()).currentActivity = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            BaseApplication application = (BaseApplication) activity.getApplication();
            if (application.currentActivity == activity) {
                application.currentActivity = null;
            }
        }

        @Override
        protected void onApplicationResume(Activity activity) {
        }

        @Override
        protected void onApplicationPause(Activity activity) {
        }
    }
}
