/*
 * Reports caught exceptions to Firebase Crashlytics. The constructor tags later reports with the
 * device's unique id, so it should be created before sendException is called.
 */
package com.dorbeza.mainapp;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selrator.MainCrashWrapper;
import com.evrerel.android.commons.util.DeviceUtils;

public class MainCrashWrapperImpl implements MainCrashWrapper {

    public MainCrashWrapperImpl(Context baseContext){
        FirebaseCrashlytics.getInstance().setUserId(DeviceUtils.getUniqueDeviceId(baseContext));
    }

    @Override
    public void sendException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
