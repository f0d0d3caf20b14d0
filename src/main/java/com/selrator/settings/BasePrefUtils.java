/*
 * Stores app-wide flags and the set of followed topic ids in the "GlobalAppSettings" shared
 * preferences file, and maps an article's topic path to a configured topic. Getters read a boolean
 * or string set with a default of false or empty, and setters write through apply().
 * getFollowState and getTopicId walk the path from its full form up through its parents and take
 * the first configured topic whose path contains the current prefix, after which isPathExcluded
 * can veto it. Following or unfollowing reads the stored id set, changes it and writes the whole
 * set back.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selrator.config.Topic;
import com.selrator.config.YourNewsTopicsConfig;
import com.evrerel.flagship.features.articles.models.TopicToFollow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BasePrefUtils {

    /**
     * Name of the single preferences file that every method here opens in private mode, so all
     * keys below share one file.
     */
    public static final String GLOBAL_PREFS = "GlobalAppSettings";
    public static final String PREF_ALERT_DIALOG_SHOWN = "PREF_ALERT_DIALOG_SHOWN";
    public static final String PREF_ALERT_TOPICS_CONFIGURED = "PREF_ALERT_TOPICS_CONFIGURED";
    public static final String PREF_ALERT_TOPICS_CONFIGURED_OS = "PREF_ALERT_TOPICS_CONFIGURED_OS";
    private static final String PREF_YOUR_NEWS_INDICATOR_SHOWN = "your_news_indicator_shown";
    private static final String PREF_YOUR_NEWS_FILTER_INDICATOR_SHOWN = "your_news_filter_shown";
    private static final String PREF_TOPICS_SELECTED = "topics_selected";
    private static final String PREF_ADD_TOPIC_INDICATOR_SHOWN = "add_topic_indicator_shown";
    private static final String PREF_SELECTED_TOPICS = "selected_topics";


    public static boolean isAlertsDialogShown(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences(
                        GLOBAL_PREFS,
                        Context.MODE_PRIVATE);
        boolean alertsDialogShown = prefs.getBoolean(PREF_ALERT_DIALOG_SHOWN, false);
        // A "FIRST_LAUNCH_ALERTS" key in the same file also counts as shown. The flag is then
        // written true, so later calls read it directly and skip this check. The check runs only
        // while the flag is false.
        if (!alertsDialogShown && prefs.contains("FIRST_LAUNCH_ALERTS")) {
            setAlertsDialogShown(context, true);
            alertsDialogShown = true;
        }
        return alertsDialogShown;
    }

    public static void setAlertsDialogShown(Context context, boolean alertsDialogShown) {
        SharedPreferences prefs = context
                .getSharedPreferences(
                        GLOBAL_PREFS,
                        Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read made right after this call already sees the new value.
        prefs.edit().putBoolean(PREF_ALERT_DIALOG_SHOWN, alertsDialogShown).apply();
    }

    public static boolean alertTopicsConfigured(Context context) {
        return context.getSharedPreferences(
                GLOBAL_PREFS, Context.MODE_PRIVATE).getBoolean(PREF_ALERT_TOPICS_CONFIGURED, false);
    }

    public static void setAlertTopicsConfigured(Context context, boolean value) {
        context.getSharedPreferences(
                GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putBoolean(PREF_ALERT_TOPICS_CONFIGURED, value).apply();
    }

    /**
     * This only ever writes true, and no method here clears topics_selected again.
     */
    public static void setYourNewsTopicsConfigured(Context context) {
        context.getSharedPreferences(
                GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putBoolean(PREF_TOPICS_SELECTED, true).apply();
    }

    public static boolean isYourNewsTopicsConfigured(Context context) {
        return context.getSharedPreferences(
                GLOBAL_PREFS, Context.MODE_PRIVATE).getBoolean(PREF_TOPICS_SELECTED, false);
    }

    public static void setYourNewsIndicatorShown(Context context) {
        context.getSharedPreferences(
                GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putBoolean(PREF_YOUR_NEWS_INDICATOR_SHOWN, true).apply();
    }

    public static boolean isYourNewsIndicatorShown(Context context) {
        return context.getSharedPreferences(
                GLOBAL_PREFS, Context.MODE_PRIVATE).getBoolean(PREF_YOUR_NEWS_INDICATOR_SHOWN, false);
    }

    public static void setYourNewsFilterIndicatorShown(Context context) {
        context.getSharedPreferences(
                GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putBoolean(PREF_YOUR_NEWS_FILTER_INDICATOR_SHOWN, true).apply();
    }

    public static boolean isYourNewsFilterIndicatorShown(Context context) {
        return context.getSharedPreferences(
                GLOBAL_PREFS, Context.MODE_PRIVATE).getBoolean(PREF_YOUR_NEWS_FILTER_INDICATOR_SHOWN, false);
    }

    public static boolean isAddTopicIndicatorShown(Context context) {
        return context.getSharedPreferences(
                GLOBAL_PREFS, Context.MODE_PRIVATE).getBoolean(PREF_ADD_TOPIC_INDICATOR_SHOWN, false);
    }

    public static void setAddTopicIndicatorShown(Context context) {
        context.getSharedPreferences(
                GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putBoolean(PREF_ADD_TOPIC_INDICATOR_SHOWN, true).apply();
    }

    /**
     * Copies the stored set into a new list, so callers can add or remove ids without changing the
     * stored set. An absent key gives an empty list, and the order follows the set's iteration
     * rather than the order in which topics were added.
     */
    public static ArrayList<String> getPrefSelectedTopics(Context context) {
        return new ArrayList<>(context.getSharedPreferences(
                GLOBAL_PREFS, Context.MODE_PRIVATE).getStringSet(PREF_SELECTED_TOPICS, new HashSet<String>()));
    }

    public static Set<String> getSelectedTopicsSet(Context context) {
        // Return selected topics as a string set
        return context.getSharedPreferences(
                GLOBAL_PREFS, Context.MODE_PRIVATE).getStringSet(PREF_SELECTED_TOPICS, new HashSet<String>());
    }

    /***
     * Input is the full topic path of the article or story. The currentPath starts as the full path (ending with a
     * forward slash) and is shortened to its parent directory on each pass. On each pass every top-level topic whose
     * path contains the currentPath is looked for, and for each top-level topic its subtopics are checked as well.
     * Exclusion uses the ORIGINAL full topic path and checks it and its parent paths.
     */
    public static TopicToFollow getFollowState(Context context, String topicPath, YourNewsTopicsConfig config) {
        // The method falls through to the final null for an empty or null path and for a null
        // config. It also returns null when no topic matches or when the matched topic is
        // excluded.
        if (!TextUtils.isEmpty(topicPath) && config != null) {
            //Ensure that the article url ends with '/'
            if (topicPath.charAt(topicPath.length() - 1) != '/') {
                // The trailing slash makes every prefix in the walk end in '/', and the exclusion
                // check compares paths in that same form.
                topicPath += "/";
            }

            // The stored ids are read once before the walk and are used only to set the followed
            // flag of the result.
            List<String> selectedTopics = getPrefSelectedTopics(context);

            String currentPath = topicPath;
            // Example: "/news/world/europe" becomes "/news/world/europe/", then "/news/world/" and
            // "/news/", and "/" ends the loop. A path with no leading slash such as "news/" trims
            // to "" instead, which also ends it.
            while (!currentPath.isEmpty() && !currentPath.equals("/")) {
                for (Topic topic : config.getTopics()) {

                    // A match is substring containment, not equality, so a topic with path
                    // "/news/world/" also matches the prefix "/news/". Topics are tried in config
                    // order and the first match ends the search.
                    if (topic.getPath().contains(currentPath)) {
                        // Exclusions are tested against the full topicPath, not currentPath. A
                        // topic found at a parent prefix is therefore still rejected when the
                        // article's own path or any of its parents is excluded.
                        String resolvedTopicId = isPathExcluded(
                                topic.getId(), topic.getPathExclusions(), topicPath);
                        if (resolvedTopicId == null) {
                            // An excluded match returns null at once, and no other topic or
                            // shorter prefix is tried.
                            return null;
                        } else {
                            return new TopicToFollow(
                                    topic.getName(), selectedTopics.contains(topic.getId()), topic.getId());
                        }
                    } else if (topic.getSubTopics() != null) {
                        // Subtopics are scanned only when their parent topic's path does not
                        // contain currentPath, because a match on the parent returns first.
                        for (Topic subTopic : topic.getSubTopics()) {
                            if (subTopic.getPath().contains(currentPath)) {
                                String resolvedTopicId = isPathExcluded(
                                        subTopic.getId(), subTopic.getPathExclusions(), topicPath);
                                if (resolvedTopicId == null) {
                                    return null;
                                } else {
                                    // The followed flag reflects the subtopic's own id only, so
                                    // following its parent topic does not count.
                                    return new TopicToFollow(
                                            subTopic.getName(), selectedTopics.contains(subTopic.getId()), subTopic.getId());
                                }
                            }
                        }
                    }
                }

                //Work backwards with the parent directory of the topic path
                String trimmedPath = currentPath.substring(0, currentPath.length() - 1);
                // The trailing slash is dropped and the text is cut after the previous slash, so
                // "/news/world/" becomes "/news/world" and then "/news/". When no slash is left,
                // lastIndexOf gives -1, the substring is empty and the loop ends.
                currentPath = trimmedPath.substring(0, trimmedPath.lastIndexOf('/') + 1);
            }

        }
        return null;
    }

    /**
     * Runs the same walk and matching as getFollowState but returns only the matched id. It
     * returns null for an empty path, a null config, no match or an excluded match.
     */
    public static String getTopicId(String topicPath, YourNewsTopicsConfig config) {
        if (!TextUtils.isEmpty(topicPath) && config != null) {
            //Ensure that the article url ends with '/'
            if (topicPath.charAt(topicPath.length() - 1) != '/') {
                topicPath += "/";
            }

            String currentPath = topicPath;
            while (!currentPath.isEmpty() && !currentPath.equals("/")) {
                for (Topic topic : config.getTopics()) {
                    if (topic.getPath().contains(currentPath)) {
                        return isPathExcluded(topic.getId(), topic.getPathExclusions(), topicPath);
                    } else if (topic.getSubTopics() != null) {
                        for (Topic subTopic : topic.getSubTopics()) {
                            if (subTopic.getPath().contains(currentPath)) {
                                return isPathExcluded(subTopic.getId(), subTopic.getPathExclusions(), topicPath);
                            }
                        }
                    }
                }

                //Work backwards with the parent directory of the topic path
                String trimmedPath = currentPath.substring(0, currentPath.length() - 1);
                currentPath = trimmedPath.substring(0, trimmedPath.lastIndexOf('/') + 1);
            }

        }
        return null;
    }

    /***
     * Checks the path and each of its parent paths for an exact match in the topic exclusions.
     * @return null if the path is excluded, otherwise the topic id
     */
    private static String isPathExcluded(final String topicId, final List<String> pathExclusions, String currentPath) {
        //Check to see if the current url should be excluded from this topic
        if (pathExclusions != null && !pathExclusions.isEmpty()) {
            // Example: with exclusions ["/news/world/"] and the path "/news/world/europe/", the
            // first pass finds no entry and the second pass finds "/news/world/", so null is
            // returned. Only exact string equality with an entry counts.
            while (!currentPath.isEmpty() && !currentPath.equals("/")) {
                if (pathExclusions.contains(currentPath)) {
                    //Set the topic Id to null if there is an exclusion
                    return null;
                }
                //Check the entire content against the excluded paths (parents), and not
                // the excluded paths against the content!
                String trimmedPath = currentPath.substring(0, currentPath.length() - 1);
                currentPath = trimmedPath.substring(0, trimmedPath.lastIndexOf('/') + 1);
            }
        }
        // This is reached when the exclusion list is null or empty, or when neither the path nor
        // any of its parents is listed.
        return topicId;
    }

    /***
     * Used to toggle the follow state
     * @return The new follow state of the topic
     */
    public static boolean setFollowState(Context context, String topicId) {
        List<String> selectedTopics = getPrefSelectedTopics(context);

        // Membership before the change decides whether the id is removed or added, and the method
        // returns the negation of that membership.
        boolean followingState = selectedTopics.contains(topicId);
        if (followingState) {
            removeSelectedTopic(context, topicId);

        } else {
            // The configured flag is set when the first topic is followed from an empty list.
            // Unfollowing the last topic later leaves the flag set.
            if (selectedTopics.isEmpty()) {
                BasePrefUtils.setYourNewsTopicsConfigured(context);
            }
            // addSelectedTopic and removeSelectedTopic each read the preferences again and rewrite
            // the whole set.
            addSelectedTopic(context, topicId);
        }
        return !followingState;
    }

    public static void addSelectedTopic(Context context, String topicId) {
        ArrayList<String> selectedTopics = getPrefSelectedTopics(context);
        // Adding an id that is already stored puts a duplicate in the list, and the HashSet in
        // setPrefSelectedTopics collapses it again.
        selectedTopics.add(topicId);
        setPrefSelectedTopics(context, selectedTopics);
    }

    public static void removeSelectedTopic(Context context, String topicId) {
        ArrayList<String> selectedTopics = getPrefSelectedTopics(context);
        // ArrayList.remove(Object) removes the first equal entry. A missing id leaves the list
        // unchanged, and the unchanged set is still written back.
        selectedTopics.remove(topicId);
        setPrefSelectedTopics(context, selectedTopics);
    }

    public static void setPrefSelectedTopics(Context context, ArrayList<String> selectedTopics) {
        // A null list is ignored and nothing is written, while an empty list stores an empty set.
        if (selectedTopics != null) {
            // The list is copied into a HashSet for putStringSet, which drops duplicates and any
            // order.
            context.getSharedPreferences(
                    GLOBAL_PREFS, Context.MODE_PRIVATE).edit().putStringSet(PREF_SELECTED_TOPICS, new HashSet<>(selectedTopics)).apply();
        }
    }
}
