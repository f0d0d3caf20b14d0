/*
 * Holds a cached list of live blog feed items with the live blog's last-updated time string, both
 * set in the constructor and only read afterwards.
 */
package com.lorvalor.android.androidlive.cache.model;

import com.lorvalor.android.androidlive.liveblog.model.LiveBlogFeed;

import java.util.List;

public class LiveBlogCache {
    private List<LiveBlogFeed.LiveBlogFeedItem> liveBlogFeedItems;
    private String lastUpdatedTimeOfLiveBlog;

    public LiveBlogCache(List<LiveBlogFeed.LiveBlogFeedItem> liveBlogFeedItems, String lastUpdatedTimeOfLiveBlog) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // through getLiveBlogFeedItems.
        this.liveBlogFeedItems = liveBlogFeedItems;
        this.lastUpdatedTimeOfLiveBlog = lastUpdatedTimeOfLiveBlog;
    }

    public List<LiveBlogFeed.LiveBlogFeedItem> getLiveBlogFeedItems() {
        return this.liveBlogFeedItems;
    }

    public String getLastUpdatedTimeOfLiveBlog() {
        return this.lastUpdatedTimeOfLiveBlog;
    }
}
