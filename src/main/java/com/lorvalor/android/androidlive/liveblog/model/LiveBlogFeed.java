package com.lorvalor.android.androidlive.liveblog.model;

/**
 * A live blog as served, made of feed items.
 */
public class LiveBlogFeed {
    public static class LiveBlogFeedItem {
    }
}
