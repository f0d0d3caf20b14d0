/*
 * Relays a notification action broadcast to the receiver that handles it. It reads the
 * "additional_data" bundle and uses its EXTRA_INTENT_TYPE value to choose between the read and
 * save receivers of the service's builder provider. It then re-sends the received intent with that
 * class as its target.
 */
package com.ixtania.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evrerel.flagship.features.notification.NotificationBuilderProvider;

public class PushNotificationProxyReceiver extends BroadcastReceiver {
	private static final String TAG = "PushNotificationProxyReceiver";

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		Log.d(TAG, "PN ProxyReceiver onReceive");
		Bundle notificationBundle = receivedIntent.getBundleExtra("additional_data");

		// Without the bundle nothing is forwarded; the event is only logged.
		if (notificationBundle != null) {
			forwardBroadCast(context, receivedIntent, notificationBundle);
		} else {
			Log.d(TAG, "notificationBundle is null");
		}
	}

	private void forwardBroadCast(Context context, Intent receivedIntent, Bundle notificationBundle) {
		NotificationBuilderProvider builderProvider = PushNotificationService.getInstance().getNotificationBuilderProvider();
		String state = notificationBundle.getString(PushNotificationFactory.EXTRA_INTENT_TYPE);

		// The received intent itself is retargeted, not a copy, so all its extras go along
		// unchanged.
		Intent forwardIntent = receivedIntent;
		// Any state other than the read value, including null, goes to the save receiver.
		forwardIntent.setClass(context, PushNotificationFactory.EXTRA_INTENT_TYPE_READ.equals(state) ? builderProvider.getReadArticleReceiver() : builderProvider.getSaveArticleReceiver());
		context.sendBroadcast(forwardIntent);
	}





}
