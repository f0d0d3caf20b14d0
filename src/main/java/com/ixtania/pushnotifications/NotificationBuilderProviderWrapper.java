/*
 * Adapts another NotificationBuilderProvider for a single notification payload. Eight of its ten
 * methods pass straight through to the wrapped provider. Both action receivers are redirected to
 * PushNotificationProxyReceiver, and the save receiver is withheld when the payload's type is
 * "WEB".
 */
package com.ixtania.pushnotifications;

import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.ImageLoader;

import rx.Observable;

public class NotificationBuilderProviderWrapper implements NotificationBuilderProvider {

	private final NotificationBuilderProvider source;
	/**
	 * May be null; a null payload keeps the save receiver, because the type check below needs a
	 * non-null payload.
	 */
	private final NotificationData payload;

	public NotificationBuilderProviderWrapper(NotificationBuilderProvider source, NotificationData payload) {
		this.source = source;
		this.payload = payload;
	}

	@Override
	public Observable<NotificationData> getArticleDataHolder(String id) {
		return source.getArticleDataHolder(id);
	}

	@Override
	public ImageLoader getImageLoader() {
		return source.getImageLoader();
	}

	@Override
	public Class<?> getMainActivity() {
		return source.getMainActivity();
	}

	@Override
	public Class<?> getReadArticleReceiver() {
		// Always the proxy, whatever the wrapped provider would return.
		return PushNotificationProxyReceiver.class;
	}

	@Override
	public Class<?> getSaveArticleReceiver() {
		// Web notifications get no save receiver
		if (payload != null && "WEB".equals(payload.getType())) {
			return null;
		}
		return PushNotificationProxyReceiver.class;
	}

	@Override
	public int getReadActionButtonResId() {
		return source.getReadActionButtonResId();
	}

	@Override
	public int getSaveActionButtonResId() {
		return source.getSaveActionButtonResId();
	}

	@Override
	public int getPushIcon() {
		return source.getPushIcon();
	}

	@Override
	public int getLargePushIcon() {
		return source.getLargePushIcon();
	}

	@Override
	public RequestQueue getRequestQueue() {
		return source.getRequestQueue();
	}
}
