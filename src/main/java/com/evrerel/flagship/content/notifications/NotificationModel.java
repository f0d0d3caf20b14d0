/*
 * Immutable list-side view of an alert. It pairs the alert's display values with the
 * NotificationData they came from, so list actions can reach the stored entry. All fields are set
 * once in the constructor, and the Date and data objects are shared with the caller, not copied.
 */
package com.evrerel.flagship.content.notifications;

import java.util.Date;

/**
 * An alert as shown in the alerts list.
 */
public class NotificationModel {
    private final String title;
    private final Date date;
    private final String storyUrl;
    private final NotificationData data;
    private final String imageUrl;

    public NotificationModel(String title, Date date, String storyUrl, NotificationData data, String imageUrl) {
        this.title = title;
        this.date = date;
        this.storyUrl = storyUrl;
        this.data = data;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public String getStoryUrl() {
        return storyUrl;
    }

    public NotificationData getData() {
        return data;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
