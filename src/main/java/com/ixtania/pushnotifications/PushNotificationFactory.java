/*
 * Turns incoming PNNotification messages into stored NotificationData. It skips any whose integer
 * id is already stored, stamps the current time and classifies the landing URL as a deep link or
 * web. The result is handed to PushNotificationService, which persists it. As a
 * NotificationCompat.Extender it also sets the small and large icons, which needs init to have
 * supplied the application first.
 */
package com.ixtania.pushnotifications;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velsarix.android.models.PNNotification;
import com.selrator.BaseApplication;
import com.selrator.notifications.NotificationService;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.lorvalor.android.volley.RequestQueue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationFactory implements NotificationCompat.Extender {

    /**
     * Created eagerly, so getInstance never returns null, but the application and queue stay null
     * until init.
     */
    private static PushNotificationFactory sInstance = new PushNotificationFactory();
    private SimpleDateFormat dateFormat;
    private BaseApplication mApplication;
    private RequestQueue requestQueue;
    public static final String EXTRA_INTENT_TYPE = "EXTRA_INTENT_TYPE";
    public static final String EXTRA_INTENT_TYPE_READ = "EXTRA_INTENT_TYPE_READ";
    public static final String EXTRA_INTENT_TYPE_SAVE = "EXTRA_INTENT_TYPE_SAVE";

    public static final String COMPOSER_ID = "Composer ID";
    public static final String APP_URL = "App URL";
    private static final String TAG = "VelsarixNotification";

    public static PushNotificationFactory getInstance() {
        return sInstance;
    }

    public PushNotificationFactory() {
        // Same pattern as the service's formatter, so PushAlertsStorage.strToDate can parse these
        // timestamps back.
        dateFormat = new SimpleDateFormat("M/dd/yyyy h:mm a", Locale.getDefault());
    }

    public void init(BaseApplication application, final RequestQueue requestQueue) {
        this.mApplication = application;
        this.requestQueue = requestQueue;
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        Log.d(TAG, "extend");

        // mApplication comes from init; calling extend before init fails on the null application.
        builder.setSmallIcon(NotificationService.getSmallIcon(mApplication));
        builder.setLargeIcon(BitmapFactory.decodeResource(mApplication.getResources(),
                NotificationService.getLargeIcon(mApplication)));

        return builder;
    }

    public void velsarixCreateNotification(PNNotification pnNotification, int notificationId) {
        // Reads every stored notification on each call. Any stored entry with the same integer id
        // makes this return without saving, so a repeated delivery of one id is stored once.
        List<NotificationData> notifications = PushNotificationService.getInstance().getAlertsStorage().getAll();
        for (NotificationData data : notifications) {
            if (data.getId() == notificationId) {
                return;
            }
        }

        NotificationData notificationData = velsarixNotificationBuilder(pnNotification,notificationId);


        PushNotificationService.getInstance().saveNotification(notificationData);
    }

    private NotificationData velsarixNotificationBuilder(PNNotification pnNotification, int notificationId){
        NotificationData data = new NotificationData("");
        data.setKicker(pnNotification.getBody());
        data.setHeadline(pnNotification.getTitle());
        data.setNotifId(String.valueOf(notificationId));
        data.setId(notificationId);
        data.setTimestamp(dateFormat.format(new Date()));

        try {
            String url = pnNotification.getLandingURL();
            // A null or empty URL leaves the story URL unset; otherwise it is stored trimmed.
            if (url != null && !url.isEmpty()){
                data.setStoryUrl(url.trim());
            }
            if (url != null && url.contains("app://")) {
                data.setType("TYPE_DEEP_LINK");
            } else {
                data.setType("WEB");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        data.setImageUrl(pnNotification.getImageURL());

        return data;
    }

    /**
     * Applies the same id, notifId and timestamp stamping as the builder, to an existing payload.
     */
    protected void fullfillPayload(NotificationData data, int notificationId) {
        data.setNotifId(String.valueOf(notificationId));
        data.setId(notificationId);

        data.setTimestamp(dateFormat.format(new Date()));
    }

    protected boolean needsCustomHandling(NotificationData data) {
        // True only for a non-null payload with a non-empty story URL.
        return data != null && !TextUtils.isEmpty(data.getStoryUrl());
    }

    public static Bundle jsonToBundle(JSONObject object) throws JSONException {
        Log.i(TAG, "jsonToBundle");
        Bundle result = new Bundle();
        for (Iterator keys = object.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            // Every value is read with getString, so numbers, booleans and nested objects end up
            // in the Bundle as their string form.
            String value = object.getString(key);

            Log.i(TAG, "_key " + key + " value " + value);
            result.putString(key, value);
        }
        return result;
    }

    public NotificationBuilderProvider getNotificationBuilderProvider(NotificationData payload) {
        // A new wrapper is made per payload around the service's provider, so the service must
        // already be installed.
        return new NotificationBuilderProviderWrapper(PushNotificationService.getInstance().getNotificationBuilderProvider(), payload);
    }

}
