/*
 * Reads and writes app flags and topic selections in one private SharedPreferences file named
 * GlobalAppSettings. Every setter writes with apply, which saves to disk in the background, but
 * the new value is visible to getters in the same process at once. Topic selections are stored as
 * string sets, so their order and any duplicates are lost. getPrefSelectedTopicsName maps stored
 * ids back to display names using a topics config.
 */
package com.dorbeza.settings;

import android.content.Context;

import com.selrator.config.Topic;
import com.selrator.config.YourNewsTopicsConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PrefUtils {
    public static final String GLOBAL_PREFS = "GlobalAppSettings";
    private static final String PREF_ALERT_DIALOG_SHOWN = "PREF_ALERT_DIALOG_SHOWN";
    private static final String PREF_SELECTED_TOPICS = "selected_topics";
    private static final String PREF_SELECTED_TOPICS_INIT = "selected_topics_init";
    private static final String PREF_YOUR_NEWS_ON_BOARDED = "your_news_on_boarded";
    private static final String PREF_FIRST_LAUNCH_WITH_YOUR_NEWS = "first_launch_with_your_news";

    private static final String PREF_LAST_REMINDER_POPUP_TIME = "LAST_REMINDER_POPUP_TIME";

    public static void putLastReminderPopupTimeMillis(Context context, long time){
        context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putLong(PREF_LAST_REMINDER_POPUP_TIME, time).apply();
    }

    public static long getLastReminderPopupTimeMillis(Context context){
        // -1 means no popup time has been stored yet.
        return context.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE).getLong(PREF_LAST_REMINDER_POPUP_TIME, -1);
    }

    public static boolean isAlertsDialogShown(Context context) {
        // Returns false until a value has been stored.
        return context.getSharedPreferences(PrefUtils.GLOBAL_PREFS, Context.MODE_PRIVATE).getBoolean(PREF_ALERT_DIALOG_SHOWN, false);
    }

    public static void setAlertsDialogShown(Context context, boolean isDialogShown) {
        context.getSharedPreferences(PrefUtils.GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putBoolean(PREF_ALERT_DIALOG_SHOWN, isDialogShown).apply();
    }

    public static void setPrefYourNewsOnBoarded(Context context) {
        // Only ever sets the flag to true.
        context.getSharedPreferences(PrefUtils.GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putBoolean(PREF_YOUR_NEWS_ON_BOARDED, true).apply();
    }

    public static boolean isYourNewsOnBoarded(Context context) {
        return context.getSharedPreferences(PrefUtils.GLOBAL_PREFS, Context.MODE_PRIVATE).getBoolean(PREF_YOUR_NEWS_ON_BOARDED, false);
    }

    public static void setPrefSelectedTopics(Context context, ArrayList<String> topics) {
        // Stored as a set, so duplicates collapse and the order is not kept. A null list throws
        // while the set is being built.
        context.getSharedPreferences(PrefUtils.GLOBAL_PREFS, Context.MODE_PRIVATE)
                .edit().putStringSet(PREF_SELECTED_TOPICS, new HashSet<>(topics)).apply();
    }

    public static ArrayList<String> getPrefSelectedTopics(Context context) {
        // Copied into a new list so callers can change it without touching the set held by
        // SharedPreferences. The list is empty when nothing has been saved.
        return new ArrayList<>(context.getSharedPreferences(PrefUtils.GLOBAL_PREFS, Context.MODE_PRIVATE)
                .getStringSet(PREF_SELECTED_TOPICS, new HashSet<String>()));
    }

    public static void setInitSelectedTopics(Context context, ArrayList<String> topics) {
        // Kept under its own key, independent of the list written by setPrefSelectedTopics.
        context.getSharedPreferences(PrefUtils.GLOBAL_PREFS, Context.MODE_PRIVATE)
                .edit().putStringSet(PREF_SELECTED_TOPICS_INIT, new HashSet<>(topics)).apply();
    }

    public static ArrayList<String> getInitSelectedTopics(Context context) {
        return new ArrayList<>(context.getSharedPreferences(PrefUtils.GLOBAL_PREFS, Context.MODE_PRIVATE)
                .getStringSet(PREF_SELECTED_TOPICS_INIT, new HashSet<String>()));
    }

    /**
     * Checks each selected id against every top-level topic. When it does not match a topic, it
     * checks that topic's sub-topics, one level deep. Names come out in the order of
     * selectedTopicsIds, an id that matches in several places adds a name each time, and an
     * unmatched id adds nothing.
     */
    public static ArrayList<String> getPrefSelectedTopicsName(List<String> selectedTopicsIds, YourNewsTopicsConfig topicsConfig) {
        final ArrayList<String> selectTopicNames = new ArrayList<>();
            for (String selId: selectedTopicsIds) {
                List<Topic> topics = topicsConfig.getTopics();
                for (Topic topic : topics) {
                    // Topic and sub-topic ids must be non-null, since equals is called on them.
                    if (topic.getId().equals(selId)) {
                        selectTopicNames.add(topic.getName());
                    }
                    else {
                        if (topic.getSubTopics()!=null) {
                            final List<Topic> subTopics = topic.getSubTopics();
                            for (Topic stopic: subTopics) {
                                if (stopic.getId().equals(selId)) {
                                    selectTopicNames.add(stopic.getName());
                                }
                            }
                        }
                    }
                }
            }
               return selectTopicNames;
    }

    // Returns whether this is the first launch with Your News
    public static boolean isFirstLaunchWithYourNews(Context context){
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstLaunchWithYourNewsFalse has run.
        return context.getSharedPreferences(PrefUtils.GLOBAL_PREFS, Context.MODE_PRIVATE)
            .getBoolean(PREF_FIRST_LAUNCH_WITH_YOUR_NEWS, true);
    }
    public static void setFirstLaunchWithYourNewsFalse(Context context){
        context.getSharedPreferences(PrefUtils.GLOBAL_PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(PREF_FIRST_LAUNCH_WITH_YOUR_NEWS, false).apply();
    }
}
