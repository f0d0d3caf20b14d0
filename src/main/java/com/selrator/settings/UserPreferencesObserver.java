/*
 * Contract for scheduling a background sync and observing whether one is running.
 */
package com.selrator.settings;

import rx.Observable;

public interface UserPreferencesObserver {
    void updateAndScheduleBackgroundSync();
    Observable<Boolean> isSyncInProgress();
}
