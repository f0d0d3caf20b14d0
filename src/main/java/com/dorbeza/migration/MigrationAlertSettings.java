/*
 * Gson target for stored alert settings: opt-in flag and topic segments.
 */
package com.dorbeza.migration;

class MigrationAlertSettings {
    boolean isUserOptedIn = false;
    String[] Segments;
}
