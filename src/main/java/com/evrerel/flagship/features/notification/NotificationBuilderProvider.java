package com.evrerel.flagship.features.notification;

import com.evrerel.flagship.content.notifications.NotificationData;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.ImageLoader;

import rx.Observable;

/**
 * What the push code needs from the app to build a notification: the article behind an alert,
 * image loading, the activity and receivers its actions open, and the icons.
 */
public interface NotificationBuilderProvider {

    Observable<NotificationData> getArticleDataHolder(String storyUrl);

    ImageLoader getImageLoader();

    Class<?> getMainActivity();

    Class<?> getReadArticleReceiver();

    Class<?> getSaveArticleReceiver();

    int getReadActionButtonResId();

    int getSaveActionButtonResId();

    int getPushIcon();

    int getLargePushIcon();

    RequestQueue getRequestQueue();
}
