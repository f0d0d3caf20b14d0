package com.main.paywall.util;

import com.main.paywall.PaywallHelper;

/**
 * Reads the monthly meter that MeteringHelper keeps in the paywall preferences.
 */
public class Preferences {

    public static int getMaxArticleLimit() {
        return PaywallHelper.getInstance().getSharedPreferences().getInt("paywall_max", 0);
    }

    public static int getCurrentArticleCount() {
        return PaywallHelper.getInstance().getSharedPreferences().getInt("paywall_current", 0);
    }
}
