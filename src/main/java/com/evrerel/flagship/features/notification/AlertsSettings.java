package com.evrerel.flagship.features.notification;

import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;

import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Alerts on/off switch and the push topics the user subscribes to.
 */
public interface AlertsSettings {

    void setAlertsEnabled(boolean enabled);

    void enableAlertsTopic(String topicId, boolean enable);

    void enableAlertsTopics(Map<String, Boolean> topicEnabled);

    Observable<List<AlertTopicInfo>> getAlertsTopics();

    void trackEnableNotifications();

    void trackTapBackToAlerts();

    /**
     * A push topic and whether the user is subscribed to it.
     */
    class AlertTopicInfo {
        private final SubscriptionTopicModel topic;
        private final boolean enabled;

        public AlertTopicInfo(SubscriptionTopicModel topic, boolean enabled) {
            this.topic = topic;
            this.enabled = enabled;
        }

        public SubscriptionTopicModel getTopic() {
            return topic;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
