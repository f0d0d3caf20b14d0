/*
 * A content manager that wires in the Lat page, article and menu factories and tracks background
 * sync jobs. onJobStart and onJobFinish count jobs whose tag starts with "SYNC" in an atomic
 * counter and push "any running" to a BehaviorSubject. When the count drops back to zero while the
 * device is connected, the last-download time is recorded in SyncSettings. Subscribers see only
 * changes of that status.
 */
package com.dorbeza.content;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selrator.cache.CacheManager;
import com.selrator.content.ArticleFactory;
import com.selrator.content.ContentManager;
import com.selrator.content.ContentManagerEnvironment;
import com.selrator.content.MenuFactory;
import com.selrator.content.PageFactory;
import com.selrator.sync.SyncSettings;
import com.evrerel.android.commons.util.ReachabilityUtil;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class LatContentManager extends ContentManager {
    private static final String TAG = "LatContentManager";

    private final Context context;
    private final SyncSettings syncSettings;;

    // Counts the running jobs whose tag starts with "SYNC".
    private final AtomicInteger trackingFilterCounter = new AtomicInteger(0);
    private final BehaviorSubject<Boolean> trackingFilterRunningStatus = BehaviorSubject.create(false);;

    public static ContentManager create(Context context, CacheManager cacheManager, RequestQueue requestQueue,
                                        AnimatedImageLoader imageLoader, ContentManagerEnvironment defaultEnvironment,
                                        SyncSettings syncSettings) {
        // All three factories share the same context, and the page and article factories share the
        // request queue.
        return new LatContentManager(context, cacheManager, new LatPageFactory(context, requestQueue), new LatArticleFactory(context, requestQueue),
                new LatMenuFactory(context), defaultEnvironment, imageLoader, syncSettings);
    }

    public LatContentManager(Context context,
                      CacheManager cacheManager,
                      PageFactory pageFactory,
                      ArticleFactory articleFactory,
                      MenuFactory menuFactory,
                      ContentManagerEnvironment defaultEnvironment,
                      AnimatedImageLoader imageLoader,
                      SyncSettings syncSettings) {
        super(context, cacheManager, pageFactory, articleFactory, menuFactory,
                defaultEnvironment, imageLoader, syncSettings);

        this.context = context;
        this.syncSettings = syncSettings;
    }


    @Override
    protected void onJobStart(String tag) {
        super.onJobStart(tag);
        if (isTagCountable(tag)) {
            // Logs only on the transition from idle to busy.
            if (trackingFilterCounter.get() == 0) Log.d(TAG, "Tasks are being pushed.");
            int status = trackingFilterCounter.incrementAndGet();
            trackingFilterRunningStatus.onNext(status > 0);
        }
    }

    @Override
    protected void onJobFinish(String tag) {
        super.onJobFinish(tag);
        if (isTagCountable(tag)) {
            // Assumes every counted finish pairs with an earlier counted start; each finish pushes
            // false once the counter reaches 0 or below.
            int status = trackingFilterCounter.decrementAndGet();
            trackingFilterRunningStatus.onNext(status > 0);
            if (status == 0) {
                Log.d(TAG, "All tasks are completed.");
                // The time is recorded only when connected, so a batch that ends offline does not
                // mark a download.
                if (ReachabilityUtil.isConnectedOrConnecting(context)) {
                    // Marks background sync is done.
                    syncSettings.updateLastDownloadedTime(context, System.currentTimeMillis());
                }
            }
        }
    }

    private boolean isTagCountable(String tag) {
        // Case-sensitive prefix; null, empty and other tags are not counted.
        return !TextUtils.isEmpty(tag) && tag.startsWith("SYNC");
    }

    @Override
    public Observable<Boolean> getTrackingFilterRunningStatus() {
        // Jobs taking the count 0→1→2→1→0 let a subscriber from the start see false, true, false,
        // because repeated trues are dropped and the subject replays its latest value.
        return trackingFilterRunningStatus.asObservable().distinctUntilChanged();
    }
}
