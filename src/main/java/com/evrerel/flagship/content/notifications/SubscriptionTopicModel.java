package com.evrerel.flagship.content.notifications;

/**
 * A push topic of the app config: the name shown to the user and the key subscribed to.
 */
public class SubscriptionTopicModel {
    private final String displayName;
    private final String topicKey;

    public SubscriptionTopicModel(String displayName, String topicKey) {
        this.displayName = displayName;
        this.topicKey = topicKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTopicKey() {
        return topicKey;
    }
}
