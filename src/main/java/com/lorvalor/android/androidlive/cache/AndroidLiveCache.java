package com.lorvalor.android.androidlive.cache;

import com.lorvalor.android.androidlive.cache.model.LiveBlogCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide state of the live modules: the live blogs fetched so far, by url, and whether they
 * are drawn in night mode.
 */
public final class AndroidLiveCache {
    public static boolean IS_NIGHT_MODE = false;

    private static final Map<String, LiveBlogCache> LIVE_BLOGS = new ConcurrentHashMap<>();

    private AndroidLiveCache() {
    }

    public static void clearCache() {
        LIVE_BLOGS.clear();
    }
}
