/*
 * Gson target for a migrated user's profile, id and subscription.
 */
package com.dorbeza.paywall.migration;

public class MigratingUser {
    public String display_name;
    public String email;
    public String ssor_id;
    public MigratingSubscription subscription;
}
