/*
 * Gson target for a migrated subscription's expiry and level codes.
 */
package com.dorbeza.paywall.migration;

import java.util.ArrayList;

public class MigratingSubscription {
    public Long expiration_date;
    public ArrayList<String> subscription_levels;
}
