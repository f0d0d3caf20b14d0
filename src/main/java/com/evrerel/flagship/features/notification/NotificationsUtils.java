package com.evrerel.flagship.features.notification;

import androidx.lifecycle.MutableLiveData;

import com.evrerel.flagship.content.notifications.NotificationModel;

import java.util.List;

/**
 * Posts the stored alerts each time a push arrives, so an open alerts list can refresh.
 */
public final class NotificationsUtils {

    public static final MutableLiveData<List<NotificationModel>> notificationRecivedListener = new MutableLiveData<>();

    private NotificationsUtils() {
    }
}
