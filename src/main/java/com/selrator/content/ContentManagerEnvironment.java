/*
 * Reports network conditions that decide whether background content tasks may run.
 */
package com.selrator.content;

public interface ContentManagerEnvironment {
    boolean canSyncOnCellular();
    boolean isOnWiFi();
}
