/*
 * Declares how screens are opened: external web links, an in-app web view with a share URL and an
 * optional toolbar, galleries, articles with a disliked list and section id, settings and
 * notifications.
 */
package com.selrator;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public interface MainNavigation {

    void openWeb(Context context, String url);

    void openWebView(final Context context, final String url, final String shareUrl,
                     final String dependentPackage, final String appStoreUri, final boolean showToolbar);

    void openGallery(final Activity activity, final String url);

    void openArticle(Activity activity, String tag, List<String> disliked, String url, String sectionId);

    void openSettings(Activity activity);

    void openNotification(Activity activity, String title, String message);

}
