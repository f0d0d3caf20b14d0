/*
 * Supplies a drawable for a headline icon, given a context, an id and a size in dp.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface HeadlinesIcon {

    enum HeadlinesIconType {
        SUBSCRIBER_ONLY
    }

    Drawable getIcon(Context context, String id, float sizeDp);
}
