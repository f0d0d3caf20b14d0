/*
 * Supplies an AlertManager asynchronously as an Observable, so callers subscribe to obtain it
 * rather than receive it directly.
 */
package com.evrerel.flagship.features.notification;

import rx.Observable;

public interface AlertManagerProvider {
    Observable<? extends AlertManager> getAlertManager();
}
