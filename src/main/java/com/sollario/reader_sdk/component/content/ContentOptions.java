/*
 * Carries one content request's parameters through the content manager. It is Serializable and
 * copyable, so a request can be passed on or varied without touching the original.
 */
package com.sollario.reader_sdk.component.content;

import java.io.Serializable;

/** How one content request is made: cache strategy, where to store, what part of an edition. */
public class ContentOptions implements Serializable {
    /**
     * Values for httpRequestMethod.
     */
    public static final int HTTP_GET = 0;
    public static final int HTTP_POST = 1;

    /**
     * PSContentManager.fetch treats cache_only and prefer_cache specially; any other value
     * downloads first.
     */
    public String cacheStrategy = "prefer_network";
    public String requestedPath;
    public String pageType;
    public int pageNum = -1;
    public String pageId;
    public int layoutId;
    public Class<?> fragmentClass;
    public Class<?> activityClass;
    public String uniqueId;
    public boolean wasLoadedFromReader;
    public boolean shouldSaveRecord = true;
    public String publicationId;
    public String postBody;
    /**
     * Only HTTP_POST changes the request: it then sends postBody as JSON.
     */
    public int httpRequestMethod = HTTP_GET;
    public long lastModified;
    public String date;
    public int count;
    public boolean downloaded;
    public boolean bookmarked;
    public boolean forceRefresh;
    public String additionalUrl;

    public ContentOptions() {
    }

    /**
     * Without a forced refresh the cache is tried first: (id, false) gives prefer_cache, and (id,
     * true) gives prefer_network.
     */
    public ContentOptions(String publicationId, boolean forceRefresh) {
        this.publicationId = publicationId;
        this.forceRefresh = forceRefresh;
        this.cacheStrategy = forceRefresh ? "prefer_network" : "prefer_cache";
    }

    /**
     * Field-by-field copy of every field. A null original leaves the defaults, such as pageNum -1
     * and shouldSaveRecord true.
     */
    public ContentOptions(ContentOptions original) {
        if (original == null) return;
        cacheStrategy = original.cacheStrategy;
        requestedPath = original.requestedPath;
        pageType = original.pageType;
        pageNum = original.pageNum;
        pageId = original.pageId;
        layoutId = original.layoutId;
        fragmentClass = original.fragmentClass;
        activityClass = original.activityClass;
        uniqueId = original.uniqueId;
        wasLoadedFromReader = original.wasLoadedFromReader;
        shouldSaveRecord = original.shouldSaveRecord;
        publicationId = original.publicationId;
        postBody = original.postBody;
        httpRequestMethod = original.httpRequestMethod;
        lastModified = original.lastModified;
        date = original.date;
        count = original.count;
        downloaded = original.downloaded;
        bookmarked = original.bookmarked;
        forceRefresh = original.forceRefresh;
        additionalUrl = original.additionalUrl;
    }
}
