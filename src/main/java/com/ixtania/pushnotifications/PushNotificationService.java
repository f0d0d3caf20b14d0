/*
 * Holds the process-wide push state: the alert store, the notification builder provider and the
 * factory. All of it is set once by install, and getInstance returns null before that. An incoming
 * notification is passed to the factory, which checks for duplicates and calls back
 * saveNotification, which appends to PushAlertsStorage. The service's formatter and the factory's
 * use the same pattern, so stored timestamps can be parsed back.
 */
package com.ixtania.pushnotifications;

import android.content.Context;
import android.util.Log;

import com.velsarix.android.models.PNNotification;
import com.selrator.BaseApplication;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class PushNotificationService {

	private static String TAG = "PushNotificationService";

	/**
	 * Keys of a separate preferences file; only the alerts flag is read here, and only for
	 * logging.
	 */
	private static final String URBAN_PREFS = "URBAN_PREFS";
	private static final String UA_KEY_NOTIFICATIONS = "KEY_NOTIFICATIONS";
	private static final String UA_KEY_ALERTS_ENABLED = "KEY_ALERTS_ENABLED";

	private SimpleDateFormat simpleDateFormat;

	public AlertDataStore alertDataStore;
	private static PushNotificationService instance;

	private NotificationBuilderProvider notificationBuilderProvider;
	private PushNotificationFactory notificationFactory;

	public static PushNotificationService getInstance() {
		return instance;
	}


	public static void install(BaseApplication context,
							   NotificationBuilderProvider notificationBuilderProvider,
							   PushNotificationFactory notificationFactory
	) {

		// Each call replaces the singleton, so earlier references to the old instance keep its
		// separate store object.
		instance = new PushNotificationService();
		instance.simpleDateFormat = new SimpleDateFormat("M/dd/yyyy h:mm a", Locale.getDefault());
		instance.simpleDateFormat.setTimeZone(TimeZone.getDefault());
		// The store copies only the formatter's pattern; the time zone set above is not carried
		// over.
		instance.alertDataStore = new PushAlertsStorage(context, instance.simpleDateFormat);
		instance.notificationBuilderProvider = notificationBuilderProvider;
		instance.notificationFactory = notificationFactory;
		boolean uaAlertEnabled = wasUAAlertEnabled(context);
		Log.i("zl9", "wasUAAlertEnbled " + uaAlertEnabled);
	}

	private static boolean wasUAAlertEnabled(Context context) {
		return context.getSharedPreferences(URBAN_PREFS, Context.MODE_PRIVATE).getBoolean(UA_KEY_ALERTS_ENABLED, false);
	}

	public void velsarixRemoteNotificationReceived(Context context, PNNotification notification) {
		int id = notification.getId();

		// Goes through the static instance rather than this; after install they are the same
		// object.
		instance.getNotificationFactory().velsarixCreateNotification(notification, id);
	}

	public  AlertDataStore getAlertsStorage() {
		return alertDataStore;
	}

	public SimpleDateFormat getDateFormat() {
		return simpleDateFormat;
	}

	public NotificationBuilderProvider getNotificationBuilderProvider() {
		return notificationBuilderProvider;
	}

	public void saveNotification(NotificationData notificationData) {
		alertDataStore.addData(notificationData);
	}

	public PushNotificationFactory getNotificationFactory() {
		return notificationFactory;
	}
}
