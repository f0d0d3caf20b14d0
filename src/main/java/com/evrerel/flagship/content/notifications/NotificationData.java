/*
 * Plain holder for one alert's fields; all of them except message are set through setters after
 * construction. Identity rests on notifId alone: equals and hashCode ignore every other field. A
 * list or set therefore treats a re-sent alert with new text, or one whose read flag changed, as
 * the same entry, and all entries without a notifId are equal to each other.
 */
package com.evrerel.flagship.content.notifications;

/**
 * One received push alert as kept by the alert stores (serialized with Gson). Two entries are the
 * same alert when their notifId matches.
 */
public class NotificationData {
    private String message;
    private String notifId;
    /**
     * A numeric id kept apart from notifId; it plays no part in equality.
     */
    private int id;
    private String kicker;
    private String headline;
    private String storyUrl;
    private String imageUrl;
    private String timestamp;
    private String type;
    /**
     * False for a newly constructed alert until setRead is called.
     */
    private boolean read;

    public NotificationData(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getNotifId() {
        return notifId;
    }

    public void setNotifId(String notifId) {
        this.notifId = notifId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKicker() {
        return kicker;
    }

    public void setKicker(String kicker) {
        this.kicker = kicker;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getStoryUrl() {
        return storyUrl;
    }

    public void setStoryUrl(String storyUrl) {
        this.storyUrl = storyUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationData)) return false;
        final String otherId = ((NotificationData) o).notifId;
        // Null-safe: two null notifIds match, while a null and a non-null one do not.
        return notifId == null ? otherId == null : notifId.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Built from notifId only, to match equals, so changing notifId after the entry is in a
        // hashed set makes it unreachable there.
        return notifId == null ? 0 : notifId.hashCode();
    }
}
