/*
 * A background task that fetches one image with the image loader and blocks until the load ends.
 * It is skipped when the image is cached or ContentManager declines to run it.
 */
package com.selrator.content.tasks;

import com.selrator.content.ContentManager;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class DownloadImageTask extends TaskProcessor.Task {

    /**
     * This value bounds both width and height of the loaded image.
     */
    private final int maxImageSize;
    private AnimatedImageLoader imageLoader;
    private final String imageUrl;
    private final ContentManager contentManager;

    public DownloadImageTask(ContentManager contentManager, AnimatedImageLoader imageLoader, String imageUrl, int priority, int maxImageSize) {
        super("BG/get image " + imageUrl, priority);
        this.imageLoader = imageLoader;
        this.imageUrl = imageUrl;
        this.maxImageSize = maxImageSize;
        this.contentManager = contentManager;
    }

    @Override
    public void run() {

        // Starts the image request on the main thread and blocks until it succeeds or fails.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                imageLoader.get(imageUrl, new AnimatedImageLoader.AnimatedImageListener() {

                    @Override
                    public void onResponse(AnimatedImageLoader.AnimatedImageContainer response, boolean isImmediate) {
                        // An immediate callback with no data is skipped, so waiting continues
                        // until data arrives or a later callback fires.
                        if (response.getData() != null || !isImmediate) {
                            if (!subscriber.isUnsubscribed()) {
                                // The task completes without emitting anything, so singleOrDefault
                                // returns null.
                                subscriber.onCompleted();

                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed load also just completes, so run returns normally and never
                        // throws for network errors.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    }
                }, maxImageSize, maxImageSize, Request.Priority.LOW);
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
          .toBlocking()
          .singleOrDefault(null);
    }

    @Override
    public boolean canRun() {
        // The task is skipped if the image is already cached; otherwise ContentManager decides.
        return !contentManager.isCached(imageUrl) && contentManager.canRun(this);
    }

    @Override
    public String toString() {
        return "BG task download image: " + imageUrl;
    }
}
