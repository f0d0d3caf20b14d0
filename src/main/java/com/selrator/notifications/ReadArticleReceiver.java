/*
 * Handles the tap on a notification's read action by opening the main activity on the article's
 * URL, passing the content type and a from-notification flag as extras. It then cancels the tapped
 * notification and collapses the system notification shade.
 */
package com.selrator.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.BaseApplication;

public class ReadArticleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        Class<?> mainActivity = app.getNotificationBuilderProvider().getMainActivity();
        // getExtras must be non-null here, so the sending PendingIntent has to carry the "url" and
        // "type" extras.
        final String articleUrl = intent.getExtras().getString("url");
        final String type = intent.getExtras().getString("type");
        Intent activityIntent = new Intent(context, mainActivity);
        // NEW_TASK is needed to start an activity from a receiver's non-activity context, and
        // CLEAR_TOP reuses a main activity already in the stack instead of stacking a second one.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.putExtra("INTENT_EXTRA_NOTIFICATION_URL", articleUrl);
        activityIntent.putExtra("INTENT_EXTRA_NOTIFICATION_TYPE", type);
        activityIntent.putExtra("INTENT_EXTRA_FROM_NOTIFICATION", true);

        context.startActivity(activityIntent);

        // Defaults to id 0 when the extra is absent, and only a notification posted with that id
        // would then be cancelled.
        int notificationId = intent.getIntExtra("notification_id", 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        // Closes the notification shade, which stays open after a receiver handles an action.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
