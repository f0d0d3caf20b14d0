/*
 * Keeps received notifications, the alerts-enabled flag and a player id in one private
 * SharedPreferences file. Each notification is held as one JSON string inside a string set, so
 * stored order is not kept and byte-identical entries collapse into one. Every write reads the
 * whole set, changes a copy and writes it back. After each add, the full stored list is turned
 * into NotificationModel objects and posted to NotificationsUtils.notificationRecivedListener.
 */
package com.ixtania.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.content.notifications.NotificationModel;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.evrerel.flagship.features.notification.NotificationsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PushAlertsStorage implements AlertDataStore {

    private static final String LOG_TAG = PushAlertsStorage.class.getName();
    private static final String PUSH_PREFS = "PUSH_PREFS";
    private static final String KEY_NOTIFICATIONS = "KEY_NOTIFICATIONS";
    private static final String KEY_ALERTS_ENABLED = "KEY_ALERTS_ENABLED";
    private static final String PLAYER_ID = "PLAYER_ID";

    private final Gson gson;
    private final SimpleDateFormat dateFormat;
    private final Context context;

    public PushAlertsStorage(Context context, SimpleDateFormat dateFormat) {
        // Only the pattern is copied into a new instance with the default locale, so the caller's
        // formatter object is not shared. Its time zone and other settings are not carried over.
        this.dateFormat = new SimpleDateFormat(dateFormat.toPattern(), Locale.getDefault());

        // The application context is used so the store does not keep a shorter-lived context
        // alive.
        this.context = context.getApplicationContext();
        // serializeNulls makes null fields appear in the tree as JSON nulls, so that blankNulls
        // can replace them.
        this.gson = new GsonBuilder().serializeNulls().create();
    }

    @Override
    public boolean isAlertEnabled() {
        // Reads false until setAlertEnabled has been called.
        return getPrefs().getBoolean(KEY_ALERTS_ENABLED, false);
    }

    @Override
    public void setAlertEnabled(boolean enabled) {
        getPrefs().edit().putBoolean(KEY_ALERTS_ENABLED, enabled).apply();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isPrimary() {
        return true;
    }

    @Override
    public Date strToDate(String date) {
        Date parsedDate;

        try {

            parsedDate = dateFormat.parse(date);

        } catch (ParseException e) {

            Log.w(LOG_TAG, Log.getStackTraceString(e));
            // An unparseable timestamp falls back to the current time instead of failing, so a bad
            // stored value still yields a usable date.
            parsedDate = new Date();

        }

        return parsedDate;

    }

    @Override
    public List<NotificationData> getAll() {
        Set<String> notifications = getNotificationsSet();
        List<NotificationData> datas = new ArrayList<>();
        // Iteration follows HashSet order, so the returned list has no defined order.
        for (String notification : notifications) {
            NotificationData data = parseData(notification);
            // Entries that fail to deserialize are skipped silently.
            if (data != null) {
                datas.add(data);
            }
        }
        return datas;
    }

    @Override
    public void addData(NotificationData data) {
        Set<String> notifications = getNotificationsSet();
        // Set semantics only reject an exact duplicate string. A notification with the same
        // notifId but any differing field becomes a second entry.
        notifications.add(serialize(data));
        storeNotifications(notifications);

        // The whole stored list is re-read and posted, not just the new item.
        List<NotificationModel> notificationModelList= new ArrayList<>();
        List<NotificationData> notificationData= getAll();

        for(int index=0;index < notificationData.size();index++){

            notificationModelList.add( new NotificationModel(
                    notificationData.get(index).getKicker(),
                    strToDate(notificationData.get(index).getTimestamp()),
                    notificationData.get(index).getStoryUrl(),
                    notificationData.get(index),
                    notificationData.get(index).getImageUrl()));
        }
        NotificationsUtils.notificationRecivedListener.postValue(notificationModelList);
    }

    @Override
    public void deleteData(NotificationData data) {
        List<NotificationData> notificationDataList = getAll();
        // Matches by notifId and removes only the first match. Entries that getAll could not parse
        // are also lost when the set is re-stored.
        int i = find(notificationDataList, data);
        if (i >= 0) {
            notificationDataList.remove(i);
        }
        Set<String> set = listToSet(notificationDataList);
        storeNotifications(set);
    }

    private int find(List<NotificationData> notificationDataList, NotificationData data) {
        for (int i = 0; i < notificationDataList.size(); i++) {
            NotificationData d = notificationDataList.get(i);
            if (d.getNotifId().equals(data.getNotifId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Replaces stored entries whose notifId is a key in the map. Map keys with no stored match are
     * not added. For example, stored {A, B} with map {B: B2, C: C2} becomes {A, B2}.
     */
    @Override
    public void updateData(Map<String, NotificationData> map) {
        List<NotificationData> notifications = getAll();
        Set<String> result = new HashSet<>();
        Set<String> keys = map.keySet();
        for (NotificationData notification : notifications) {
            String id = notification.getNotifId();
            if (keys.contains(id)) {
                result.add(serialize(map.get(id)));
            } else {
                result.add(serialize(notification));
            }
        }
        storeNotifications(result);
    }

    @Override
    public void clearAll() {
        // Only the notification list is cleared; the alert flag and player id stay.
        storeNotifications(Collections.<String>emptySet());
    }

    private Set<String> listToSet(List<NotificationData> list) {
        Set<String> set = new HashSet<>(list.size());
        for (NotificationData notificationData : list) {
            set.add(serialize(notificationData));
        }
        return set;
    }

    private String serialize(NotificationData notificationData) {
        JsonElement tree = gson.toJsonTree(notificationData);
        // After blanking, a String field that was null reads back as "" rather than null.
        blankNulls(tree);
        return gson.toJson(tree);
    }

    /**
     * Walks the tree recursively and replaces null values of object members with "". A null that
     * sits directly as an array element is left as null.
     */
    private static void blankNulls(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonNull()) {
                    entry.setValue(new JsonPrimitive(""));
                } else {
                    blankNulls(entry.getValue());
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                blankNulls(child);
            }
        }
    }

    private NotificationData parseData(String str) {
        NotificationData data = null;
        try {
            // Any failure, including one thrown as an Error, is reduced to a null result that
            // callers skip.
            data = gson.fromJson(str, NotificationData.class);
        } catch (Throwable e) {
            //nothing to do
        }
        return data;
    }

    private Set<String> getNotificationsSet() {
        // The set returned by getStringSet must not be modified, so a mutable copy is returned
        // instead.
        Set<String> set = getPrefs().getStringSet(KEY_NOTIFICATIONS, new HashSet<String>());
        return new HashSet<>(set);
    }

    private void storeNotifications(Set<String> notifications) {
        // Copied so that later changes to the caller's set cannot alter what was handed to the
        // preferences.
        notifications = new HashSet<>(notifications);
        getPrefs().edit().putStringSet(KEY_NOTIFICATIONS, notifications).apply();
    }

    @Override
    public void setPlayerId(String deviceId) {
        getPrefs().edit().putString(PLAYER_ID, deviceId).apply();
    }

    public String getPlayerId() {
        // When no id has been stored, this returns the key string itself rather than null.
        return getPrefs().getString(PLAYER_ID, PLAYER_ID);
    }
}
