/*
 * Helpers for quiet closing, charset extraction from a Content-Type header, and wrapping a Volley
 * image load as an observable that completes once the image arrives.
 */
package com.selrator.content;

import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.io.Closeable;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;

public final class Utils {
    private Utils() {
    }

    /**
     * A null argument is ignored and an IOException from close is swallowed.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    static String getCharSetOrDefault(String contentTypeHeader, String defaultCharset) {
        if (contentTypeHeader == null) return defaultCharset;
        // The header is split on exactly "; " and the first charset parameter wins. "text/html;
        // charset=UTF-8" gives ["text/html", "charset=UTF-8"], and substring(8) yields "UTF-8".
        // "text/html;charset=UTF-8", with no space, matches nothing and returns the default.
        String[] params = contentTypeHeader.split("; ");
        String charset = null;
        for (String param : params) {
            if (param.startsWith("charset=")) {
                charset = param.substring(8);
                break;
            }
        }
        return (charset == null) ? defaultCharset : charset;
    }

    public static Observable<Void> prefetchVolleyImage(final String url,
                                                       final AnimatedImageLoader imageLoader,
                                                       final int maxImageSize) {

        // Nothing loads until subscription, and each subscription starts its own imageLoader.get
        // call.
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                AnimatedImageLoader.AnimatedImageListener listener = new AnimatedImageLoader.AnimatedImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!subscriber.isUnsubscribed()) {
                            // Errors reach the subscriber only while it is still subscribed.
                            subscriber.onError(error);
                        }
                    }

                    @Override
                    public void onResponse(AnimatedImageLoader.AnimatedImageContainer response, boolean isImmediate) {
                        // An immediate callback without data is skipped. Any callback with data,
                        // or any later callback, counts as done.
                        if (response.getData() != null || !isImmediate) {
                            if (!subscriber.isUnsubscribed()) {
                                // The observable is typed Void, so a single null marks success
                                // before completion.
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        }
                    }
                };
                // Both maximum dimensions use maxImageSize, and the load runs at low priority.
                imageLoader.get(url, listener, maxImageSize, maxImageSize, Request.Priority.LOW);
            }
        });
    }
}
