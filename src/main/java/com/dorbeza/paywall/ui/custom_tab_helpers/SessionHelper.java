/*
 * Keeps the current custom tab session in one static weak reference shared by all callers.
 */
package com.dorbeza.paywall.ui.custom_tab_helpers;

import androidx.browser.customtabs.CustomTabsSession;

import java.lang.ref.WeakReference;

public class SessionHelper {
    private static WeakReference<CustomTabsSession> sCurrentSession;

    public static CustomTabsSession getCurrentSession() {
        // Null before any set call, and also once the session has been garbage collected.
        return sCurrentSession == null ? null : sCurrentSession.get();
    }

    public static void setCurrentSession(CustomTabsSession session) {
        sCurrentSession = new WeakReference<>(session);
    }
}
