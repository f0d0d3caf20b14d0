package com.selrator.articles;

import android.content.Context;

/**
 * App-wide holder of the article text size settings, reached through the MainAppController.
 */
public class FontSizeManager {
    public FontSizeManager(Context context) {
    }
}
