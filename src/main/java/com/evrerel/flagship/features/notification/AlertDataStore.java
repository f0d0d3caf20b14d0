/*
 * Defines storage for notifications: adding, deleting, clearing and listing NotificationData
 * entries, bulk updates from a string-keyed map, a player id, an alert-enabled flag, a primary
 * check, and parsing of timestamp strings into Date.
 */
package com.evrerel.flagship.features.notification;

import com.evrerel.flagship.content.notifications.NotificationData;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface AlertDataStore {
    void addData(NotificationData newData);

    void clearAll();

    void deleteData(NotificationData data);

    List<NotificationData> getAll();

    void updateData(Map<String, NotificationData> unreadMap);

    boolean isPrimary();

    void setPlayerId(String playerId);

    Date strToDate(String timeStamp);

    void setAlertEnabled(boolean enabled);

    boolean isAlertEnabled();
}
