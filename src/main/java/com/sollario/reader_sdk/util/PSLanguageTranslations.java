/*
 * Holds the reader's user-facing strings in one lazily created shared instance; three fields start
 * with English defaults, while the text-size and save strings stay null until assigned.
 * getInstance is synchronized, so concurrent first calls still create a single instance.
 */
package com.sollario.reader_sdk.util;

public class PSLanguageTranslations {
    private static PSLanguageTranslations sInstance;

    public String dpsDescriptionBookmark = "Bookmark";
    public String dpsDescriptionRemoveBookmark = "Remove bookmark";
    public String tapToOpenEmbed = "Tap to open embed";
    public String textSizeTitle;
    public String textSizeDesc;
    public String save;

    public static synchronized PSLanguageTranslations getInstance() {
        if (sInstance == null) sInstance = new PSLanguageTranslations();
        return sInstance;
    }
}
