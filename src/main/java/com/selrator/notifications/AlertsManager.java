/*
 * Merges notifications from every registered AlertDataStore, drops entries older than 72 hours and
 * publishes the merged list through one BehaviorSubject that callers keep subscribed to. Stores,
 * the preferences handle and the list of delegate managers are static, so every constructed
 * AlertsManager adds to and reads the same shared state. A store must be registered through the
 * Context constructor before any method that picks a primary or legacy store. Topic calls are
 * forwarded to the managers added through addInstance, and the first such add copies an enabled
 * alert flag from the legacy store to the primary one.
 */
package com.selrator.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.content.notifications.NotificationModel;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.evrerel.flagship.features.notification.AlertManager;
import com.evrerel.flagship.features.notification.AlertsSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class AlertsManager implements AlertsSettings, AlertManager {

    private static final String KEY_IS_FIRST_LAUNCH = "KEY_IS_FIRST_LAUNCH";
    /**
     * 72 hours equals 259,200,000 ms, and removeOld compares each entry's age against it.
     */
    private static final long ALERT_TTL_MS = TimeUnit.HOURS.toMillis(72);
    private static AlertsManager instance;
    /**
     * Delegates that receive topic calls; getAlertsTopics reads only the first one.
     */
    private static ArrayList<AlertsManager> instances = new ArrayList<>();
    /**
     * A BehaviorSubject replays its latest list to each new subscriber, so a screen that
     * subscribes late still gets the current notifications.
     */
    private final BehaviorSubject<List<NotificationData>> recentNotifications = BehaviorSubject.create();
    /**
     * Static, so a store added by any constructor is seen by every instance, and each constructor
     * call appends one more store.
     */
    private static final ArrayList<AlertDataStore> alertDataStores = new ArrayList<>();
    private static SharedPreferences sharedPreferences;

    protected AlertsManager() { }

    /**
     * The first constructor given a Context sets the shared preferences handle, and later
     * constructors keep that first handle; the getInstance call creates the static singleton if it
     * does not exist yet.
     */
    protected AlertsManager(Context context, AlertDataStore alertDataStore) {
        this.getInstance();
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (alertDataStore != null) {
            alertDataStores.add(alertDataStore);
        }
    }

    public static AlertsManager getInstance() {
        if (instance == null) {
            instance = new AlertsManager();
        }
        return instance;
    }

    /**
     * The first added instance triggers the legacy-to-primary sync, and later adds do not repeat
     * it.
     */
    public void addInstance(AlertsManager instance) {
        instances.add(instance);
        if (instances.size() == 1) {

            syncPushProviders();
        }
    }

    /**
     * Returns the first store flagged primary, or the first store when none is. With stores [A
     * primary, B legacy] the result is A. An empty store list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private static AlertDataStore getPrimaryAlertDataStore() {
        for (AlertDataStore alertDataStore : alertDataStores) {
            if (alertDataStore.isPrimary()) {
                return alertDataStore;
            }
        }
        return alertDataStores.get(0);
    }

    /**
     * Mirror of the primary lookup: with [A primary, B legacy] the result is B, while with only [A
     * primary] both lookups return A.
     */
    private static AlertDataStore getLegacyAlertDataStore() {
        for (AlertDataStore alertDataStore : alertDataStores) {
            if (!alertDataStore.isPrimary()) {
                return alertDataStore;
            }
        }
        // assume first one is legacy
        return alertDataStores.get(0);
    }

    /**
     * Needs at least one registered store, because the primary lookup reads index 0 when no store
     * is flagged primary.
     */
    public void setPlayerId(String playerId) {
        getPrimaryAlertDataStore().setPlayerId(playerId);
    }

    /**
     * The sync only turns the primary store on when the legacy store is enabled and never turns it
     * off, so a primary store that is already enabled stays enabled.
     */
    public void syncPushProviders() {
        if (instances.size() < 1) {
            return;
        }
        AlertDataStore legacy = getLegacyAlertDataStore();
        if (legacy.isAlertEnabled()) {
            getPrimaryAlertDataStore().setAlertEnabled(true);
        }
    }

    /**
     * Reads the handle set by the Context constructor, so one such constructor call must come
     * first. Returns false when the key has never been written.
     */
    public boolean isFirstLaunch() {
        return sharedPreferences.getBoolean(KEY_IS_FIRST_LAUNCH, false);
    }

    public void setFirstLaunch(boolean value) {
        // commit writes the value synchronously before it returns, unlike apply.
        sharedPreferences.edit().putBoolean(KEY_IS_FIRST_LAUNCH, value).commit();
    }

    public int getAlertLaunchCount() {
        return 4; // fixed value, not stored
    }

    public void setAlertLaunchCount(int value) {
    }

    @Override
    public void setAlertsEnabled(boolean enabled) {
        for (AlertDataStore alertDataStore : alertDataStores) {
            alertDataStore.setAlertEnabled(enabled);
        }
    }

    /**
     * The size check avoids the primary lookup, which would throw on an empty store list.
     */
    public boolean isAlertsEnabled() {
        if (alertDataStores.size() > 0) {
            return getPrimaryAlertDataStore().isAlertEnabled();
        } else {
            return false;
        }
    }

    public Observable<Boolean> getAlertsEnabled() {
        if (alertDataStores.size() > 0) {
            return Observable.just(getPrimaryAlertDataStore().isAlertEnabled());
        } else {
            return Observable.just(false);
        }
    }

    @Override
    public void enableAlertsTopic(String topicId, boolean enable) {
        for (AlertsManager instance : instances) {
            instance.enableAlertsTopic(topicId, enable);
        }
    }

    @Override
    public void enableAlertsTopics(Map<String, Boolean> topicEnabled) {
        for (AlertsManager instance : instances) {
            instance.enableAlertsTopics(topicEnabled);
        }

    }

    @Override
    public Observable<List<AlertsSettings.AlertTopicInfo>> getAlertsTopics() {

        if (instances.size() > 0) {
            return instances.get(0).getAlertsTopics();
        }


        return null;
    }

    @Override
    public Observable<List<NotificationData>> getRecentNotifications() {
        ArrayList<NotificationData> list = new ArrayList<>();
        for (AlertDataStore alertDataStore : alertDataStores) {
            list.addAll(removeOld(alertDataStore.getAll(), alertDataStore));
        }

        recentNotifications.onNext(list);
        return recentNotifications;
    }

    /**
     * Splits the entries by age: an entry exactly 72 hours old is kept, because the test is
     * strictly greater, while one 73 hours old is removed. Removals are collected first and
     * deleted only after the scan, so the iterated list is not changed mid-loop.
     */
    private List<NotificationData> removeOld(List<NotificationData> notificationDataList, AlertDataStore alertDataStore) {
        Date now = new Date();
        ArrayList<NotificationData> list = new ArrayList<>();
        ArrayList<NotificationData> remove = new ArrayList<>();
        for (NotificationData notificationData : notificationDataList) {
            Date date = alertDataStore.strToDate(notificationData.getTimestamp());

            if (now.getTime() - date.getTime() > ALERT_TTL_MS) {
                remove.add(notificationData);
            } else {
                list.add(notificationData);
            }
        }
        for (NotificationData notificationData : remove) {
            alertDataStore.deleteData(notificationData);
        }

        return list;
    }

    @Override
    public Observable<NotificationModel> getNotificationModel(NotificationData notificationData) {
        for (AlertDataStore alertDataStore : alertDataStores) {
            List<NotificationData> notificationDataList = alertDataStore.getAll();
            if (notificationDataList.contains(notificationData)) {
                NotificationModel notificationModel = new NotificationModel(
                        notificationData.getKicker(),
                        alertDataStore.strToDate(notificationData.getTimestamp()),
                        notificationData.getStoryUrl(),
                        notificationData,
                        notificationData.getImageUrl());
                return Observable.just(notificationModel);
            }

        }
        return null;
    }

    @Override
    public Observable<Void> readNotifications(final List<NotificationData> notifications) {
        // Runs lazily on subscribe. Entries are keyed by notification id, so two entries with the
        // same id leave only the later one in the map.
        return Observable.fromCallable(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                Map<String, NotificationData> notificationDataMap = new HashMap<>();

                for (NotificationData notification : notifications) {
                    notification.setRead(true);
                    notificationDataMap.put(notification.getNotifId(), notification);

                }

                ArrayList<NotificationData> list = new ArrayList<>();
                for (AlertDataStore alertDataStore : alertDataStores) {
                    alertDataStore.updateData(notificationDataMap);
                    // Collects every store's current entries into one combined list.
                    list.addAll(removeOld(alertDataStore.getAll(), alertDataStore));
                }
                recentNotifications.onNext(list);
                return null;
            }

        });
    }

    /**
     * Runs at once and does not emit to the subject. A URL matches when it contains the argument
     * ignoring case, so a stored ".../World/Story-1" matches "story-1"; stores without a match are
     * not updated.
     */
    public void readNotification(String storyURL) {
        for (AlertDataStore alertDataStore : alertDataStores) {
            Map<String, NotificationData> notificationDataMap = new HashMap<>();
            List<NotificationData> notifications = alertDataStore.getAll();

            for (NotificationData notificationData : notifications) {
                if (notificationData.getStoryUrl().toLowerCase()
                        .contains(storyURL.toLowerCase())) {
                    notificationData.setRead(true);
                    notificationDataMap.put(notificationData.getNotifId(), notificationData);
                }
            }
            if (notificationDataMap.size() > 0) {
                alertDataStore.updateData(notificationDataMap);
            }
        }
    }

    @Override
    public Observable<Void> deleteNotification(final NotificationData notification) {
        // Lazy; deletion happens only on subscribe. The remaining entries of all stores are
        // emitted as one combined list.
        return Observable.fromCallable(new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                ArrayList<NotificationData> list = new ArrayList<>();
                for (AlertDataStore alertDataStore : alertDataStores) {
                    alertDataStore.deleteData(notification);
                    list.addAll(removeOld(alertDataStore.getAll(), alertDataStore));
                }
                recentNotifications.onNext(list);
                return null;
            }
        });
    }


    @Override
    public Observable<Void> clearAllNotifications() {
        // Emits once per store, and each emission holds only that store's entries after clearing,
        // so subscribers end with the last store's list; when there are no stores, nothing is
        // emitted.
        return Observable.fromCallable(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                for (AlertDataStore alertDataStore : alertDataStores) {
                    alertDataStore.clearAll();
                    recentNotifications.onNext(alertDataStore.getAll());
                }
                return null;
            }

        });
    }

    @Override
    public void trackEnableNotifications() {

    }

    @Override
    public void trackTapBackToAlerts() {

    }

}
