/*
 * Asynchronous notification operations returned as RxJava Observables: resolving a
 * NotificationData into its model, listing recent notifications, clearing or deleting them, and
 * marking a fetched list as read; the Void streams carry no value.
 */
package com.evrerel.flagship.features.notification;

import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.content.notifications.NotificationModel;

import java.util.List;

import rx.Observable;

public interface AlertManager {
    Observable<NotificationModel> getNotificationModel(NotificationData data);

    Observable<List<NotificationData>> getRecentNotifications();

    Observable<Void> clearAllNotifications();

    Observable<Void> deleteNotification(NotificationData data);

    Observable<Void> readNotifications(List<NotificationData> fetchedAlerts);
}
