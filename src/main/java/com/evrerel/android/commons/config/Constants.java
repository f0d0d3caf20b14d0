/*
 * Shared preference names, an intent action and global flags for the commons code, plus the
 * ConfigType enum that ConfigManager uses to key its per-type config maps.
 */
package com.evrerel.android.commons.config;

public final class Constants {

    public static final String INTENT_SECTIONS_UPDATED = "com.evrerel.android.commons.INTENT_SECTIONS_UPDATED";

    public static final String READ_STATUS_PREFERENCES = "read_status_preferences";

    public static final String PREF_KEY_ARTICLE_READ_STATUS_SET = "pref_key_article_read_status_set";

    /**
     * Plain mutable statics: any code can set them, and later readers see the change.
     */
    public static boolean IS_NEED_TO_REFRESH = false;

    public static boolean IS_FOR_YOUR_NEWS_CHECK = false;

    public enum ConfigType {
        CONFIG,
        SECTIONS_BAR_CONFIG,
        SECTIONS_MENU_CONFIG,
        YOUR_NEWS_TOPICS_CONFIG
    }

    private Constants() {
    }
}
