/*
 * Keeps each topic's alert choice in shared preferences and, when the app config enables it, in
 * the push SDK user profile. Every enable call from the base class funnels through processTopic.
 * subscribeToDefaults turns on the config topics whose display names appear in the auto-subscribe
 * list, until the configured flag in BasePrefUtils is set. getAlertsTopics rebuilds the settings
 * list on each subscription from the config topics and the stored booleans, writes each value
 * back, and emits the list or an error. The app config is read afresh on every call rather than
 * cached.
 */
package com.ixtania.pushnotifications;

import android.content.Context;
import android.util.Log;

import com.velsarix.android.PushSDK;
import com.selrator.ReachabilityUtil;
import com.selrator.config.DefaultConfigManager;
import com.selrator.notifications.AlertsManager;
import com.selrator.notifications.NotificationService;
import com.selrator.settings.BasePrefUtils;
import com.evrerel.flagship.content.notifications.SubscriptionTopicModel;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.evrerel.flagship.features.notification.AlertsSettings;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * Alerts manager that stores each topic's on/off state in the "PushTopics" shared preferences
 * file. When the app config reports Velsarix, it also mirrors that state into the Velsarix user
 * profile "interests" list.
 */
public class PushNotificationsAlertsManager extends AlertsManager {

    private final Context context;
    private final DefaultConfigManager configManager;
    /**
     * Name of the preferences file, which holds one boolean per topic key.
     */
    private String PUSH_TOPICS = "PushTopics";

    public PushNotificationsAlertsManager(Context context, AlertDataStore dataStore, DefaultConfigManager configManager) {
        super(context, dataStore);

        this.configManager = configManager;
        // Keeps the application context, so a passed Activity is not retained.
        this.context = context.getApplicationContext();
    }

    /**
     * Matches by display name, not by key: a config topic whose display name is in the
     * auto-subscribe list is enabled under its key. When either list is null it returns early
     * without setting the configured flag, so a later call tries again.
     */
    public void subscribeToDefaults() {

        // don't keep setting defaults
        if (BasePrefUtils.alertTopicsConfigured(context)) {
            return;
        }

        List<String> defaultTopics = NotificationService.getAutoSubscribeTopics(context);
        if (defaultTopics == null) {
            return;
        }
        List<SubscriptionTopicModel> topics = configManager.getAppConfig().getPushTopics();
        if (topics == null) {
            return;
        }

        for (SubscriptionTopicModel topic : topics) {

            if (defaultTopics.contains(topic.getDisplayName())) {
                processTopic(topic.getTopicKey(), true);
            }
        }

        // Set only after the loop, so an exception in the middle of the loop leaves the defaults
        // to be applied again.
        BasePrefUtils.setAlertTopicsConfigured(context, true);
    }

    private void savePushTopic(String topicKey, boolean topicValue) {
        // apply writes to disk asynchronously, but the in-memory preferences see the value at
        // once.
        context.getSharedPreferences(PUSH_TOPICS, Context.MODE_PRIVATE)
                .edit().putBoolean(topicKey, topicValue).apply();
    }

    /**
     * Copies every stored entry into key/value pairs. The cast expects each value to be a Boolean;
     * any exception is logged and the method returns null.
     */
    private List<AbstractMap.SimpleImmutableEntry<String, Boolean>> getPushTopics()  {
        try{
            Map<String, ?> topics = context.getSharedPreferences(PUSH_TOPICS, Context.MODE_PRIVATE).getAll();
            List<AbstractMap.SimpleImmutableEntry<String, Boolean>> listPushedTopics = new ArrayList<>();
            for (Map.Entry<String, ?> entry : topics.entrySet()) {
                AbstractMap.SimpleImmutableEntry<String, Boolean> pair = new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), (Boolean) entry.getValue());
                listPushedTopics.add(pair);
            }
            return listPushedTopics;
        }catch(Exception e){
            Log.e("getPushTopicsException", "Error: ", e);
        }
        return null;
    }

    private AbstractMap.SimpleImmutableEntry<String, Boolean> getPushTopic(String topicKey) {

        Boolean topicValue = context.getSharedPreferences(PUSH_TOPICS, Context.MODE_PRIVATE).getBoolean(topicKey, false);
        return new AbstractMap.SimpleImmutableEntry<>(topicKey, topicValue);
    }

    private void deletePushTopic(String topicKey) {
        context.getSharedPreferences(PUSH_TOPICS, Context.MODE_PRIVATE)
                .edit().remove(topicKey).apply();
    }

    @Override
    public void enableAlertsTopic(String topic, boolean enable) {
        processTopic(topic, enable);
    }

    @Override
    public void enableAlertsTopics(Map<String, Boolean> alertsTopics) {
        // Applied in the map's iteration order, with one preference write and one profile call per
        // entry.
        for(Map.Entry<String, Boolean> pair : alertsTopics.entrySet())
            processTopic(pair.getKey(), pair.getValue());
    }

    /**
     * Single path for enable and disable. The preference is always written; the Velsarix profile is
     * updated only when the current config enables Velsarix.
     */
    private void processTopic(String topic, boolean enable) {
        if (enable) {
            if(configManager.getAppConfig().isVelsarix()){
                // Stores the topic key, not the display name, in the profile's interests list.
                PushSDK.UserProfile.append("interests", List.of(topic));
            }
            savePushTopic(topic, true);
        } else {
            if(configManager.getAppConfig().isVelsarix()){
                PushSDK.UserProfile.remove("interests", List.of(topic));
            }
            savePushTopic(topic, false);
        }
    }

    // Method to get the boolean value of a topic from the list
    private boolean getAlertTopicIsEnabled(List<AbstractMap.SimpleImmutableEntry<String, Boolean>> alertTopics, String topicKey) {
        // Linear scan in which the first matching key wins; a key that is not found counts as
        // disabled.
        return alertTopics.stream()
                .filter(pair -> pair.getKey().equals(topicKey))
                .findFirst()
                .map(AbstractMap.SimpleImmutableEntry::getValue)
                .orElse(false);  // Return false if topic not found
    }

    @Override
    public Observable<List<AlertsSettings.AlertTopicInfo>> getAlertsTopics() {
        // The body runs again on each subscription, on the subscribing thread unless a scheduler
        // is applied, so every call reads config and preferences afresh.
        return Observable.create(new Observable.OnSubscribe<List<AlertsSettings.AlertTopicInfo>>() {
            @Override
            public void call(Subscriber<? super List<AlertsSettings.AlertTopicInfo>> subscriber) {

                // Offline stops here with the localized network message, and onNext is not called.
                if (!ReachabilityUtil.isConnectedOrConnecting(context)) {
                    subscriber.onError(new Throwable(context.getString(com.lorvalor.android.sections.R.string
                            .network_is_disabled_message_live_blog)));
                    return;
                }

                List<String> autoSubscribeTopics;
                List<AlertsSettings.AlertTopicInfo> alertTopics = getInfos();
                // Edits go to a copy, while alertTopics stays the source for index lookups as
                // entries are replaced in place.
                List<AlertsSettings.AlertTopicInfo> newAlertTopics = new ArrayList<>(alertTopics);
                List<AbstractMap.SimpleImmutableEntry<String, Boolean>> pushTopics = getPushTopics();

                if (!alertTopics.isEmpty()) {
                    try {
                        for (AlertsSettings.AlertTopicInfo info : alertTopics) {
                            // The stored value replaces the config's default of false; a topic
                            // that was never stored reads as disabled.
                            boolean isEnable = getAlertTopicIsEnabled(pushTopics, info.getTopic().getTopicKey());
                            String displayName = getDisplayNameOfPushTopic(info.getTopic().getTopicKey());
                            if (displayName != null) {
                                String topicKey = info.getTopic().getTopicKey();
                                AlertsSettings.AlertTopicInfo updatedInfo = new AlertsSettings.AlertTopicInfo(
                                        new SubscriptionTopicModel(displayName, topicKey),
                                        isEnable
                                );
                                int index = getIndexFromKey(alertTopics, topicKey);
                                // Writes the resolved value back, so each listed topic that is in
                                // the config ends up with a stored entry. The remove and add at
                                // the same index keep the config order.
                                savePushTopic(topicKey, isEnable);
                                newAlertTopics.remove(index);
                                newAlertTopics.add(index, updatedInfo);
                            }
                        }
                        // Emits the list once; no onCompleted call follows.
                        subscriber.onNext(newAlertTopics);
                    } catch (Exception e) {
                        Log.e("getAlertsTopicsException", "Error: ", e);
                        // Any failure is reported with a generic message, and the cause is only
                        // logged.
                        subscriber.onError(new Throwable("Something went wrong, please try again later!"));
                    }
                } else {
                    // With no config topics, this branch applies the defaults and then builds
                    // entries from the auto-subscribe keys, but only after the configured flag is
                    // set.
                    try {
                        subscribeToDefaults();
                        autoSubscribeTopics = NotificationService.getAutoSubscribeTopics(context);

                        if (autoSubscribeTopics != null) {
                            if (BasePrefUtils.alertTopicsConfigured(context)) {
                                for (String topicKey : autoSubscribeTopics) {
                                    boolean isEnable = getAlertTopicIsEnabled(pushTopics, topicKey);

                                    String displayName = getDisplayNameOfPushTopic(topicKey);
                                    if (displayName != null) {
                                        AlertsSettings.AlertTopicInfo info = new AlertsSettings.AlertTopicInfo(
                                                new SubscriptionTopicModel(getDisplayNameOfPushTopic(topicKey), topicKey), isEnable
                                        );

                                        int index = getIndexFromKey(alertTopics, topicKey);
                                        savePushTopic(topicKey, isEnable);
                                        newAlertTopics.remove(index);
                                        newAlertTopics.add(index, info);
                                    }
                                }
                            }
                        }
                        subscriber.onNext(newAlertTopics);
                    } catch (Exception e) {
                        Log.e("getAlertsTopicsException", "Error: ", e);
                        subscriber.onError(new Throwable("Something went wrong, please try again later!"));
                    }
                }
            }
        });
    }

    /**
     * Returns the position of the first entry with this key, or the list size when there is none.
     */
    private int getIndexFromKey(List<AlertsSettings.AlertTopicInfo> alertsTopics, String topicKey){
        for(int i = 0; i < alertsTopics.size(); i++){
            if (alertsTopics.get(i).getTopic().getTopicKey().equals(topicKey)) {
                return i;
            }
        }
        return alertsTopics.size();
    }

    /**
     * Builds one disabled entry per config topic, copying each model. Returns an empty list when
     * the config has no topics.
     */
    public List<AlertsSettings.AlertTopicInfo> getInfos() {
        List<AlertsSettings.AlertTopicInfo> infos = new ArrayList<>();

        List<SubscriptionTopicModel> topics = configManager.getAppConfig().getPushTopics();
        if (topics == null) {
            return infos;
        }
        for (SubscriptionTopicModel topic : topics) {

            SubscriptionTopicModel newTopic = new SubscriptionTopicModel(topic.getDisplayName(), topic.getTopicKey());
            AlertsSettings.AlertTopicInfo info = new AlertsSettings.AlertTopicInfo(newTopic, false);
            infos.add(info);
        }

        return infos;
    }

    /**
     * Linear lookup by key in the current config. Null means the key is not configured, and the
     * callers then leave that entry unchanged.
     */
    private String getDisplayNameOfPushTopic(String topic) {
        List<SubscriptionTopicModel> topics = configManager.getAppConfig().getPushTopics();
        if (topics != null) {
            for (SubscriptionTopicModel t : topics) {
                if (t.getTopicKey().equals(topic)) {
                    return t.getDisplayName();
                }
            }
        }
        return null;
    }
}
