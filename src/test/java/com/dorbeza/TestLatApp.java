package com.dorbeza;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.Arrays;

/**
 * LatApp as the tests start it. Robolectric starts no content provider of the manifest, so this
 * starts them first, as a device does before the Application's onCreate (Firebase, WorkManager,
 * the process lifecycle and the sync adapter's stub provider start from theirs).
 */
public class TestLatApp extends LatApp {
    @Override
    public void onCreate() {
        // The JVM has no default handler for Crashlytics to hand crashes on to; a device's crashes.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        });
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
            for (ProviderInfo info : providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
