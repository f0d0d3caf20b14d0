/*
 * Handles a notification's save action by marking the article URL from the intent as a favorite
 * through the article manager. It then cancels the notification and closes the notification shade.
 */
package com.selrator.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.IMainApp;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.util.Collections;

public class SaveArticleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String articleUrl = intent.getExtras().getString("url");
        IMainApp app = (IMainApp) context.getApplicationContext();
        // take(1) ends the subscription after the first emission, so the status change is started
        // without keeping a long-lived subscriber from a short-lived receiver.
        app.getMainAppController().getArticleManager()
                .setUserArticleStatus(true, Collections.singletonList(articleUrl), UserArticleStatus.Type.FAVORITE)
                .take(1).subscribe();

        // Same cleanup as the read action: the notification id defaults to 0, and the close
        // broadcast collapses the shade.
        int notificationId = intent.getIntExtra("notification_id", 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
