/*
 * Top-level Gson target wrapping the migrated user record.
 */
package com.dorbeza.paywall.migration;

public class MigrationResult {
    public MigratingUser user;
}
