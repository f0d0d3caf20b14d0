/*
 * Declares analytics hooks for page views of the alerts, settings, menu, search and saved pages.
 * It also covers external links, shown sections, gallery loads and photo changes, and exposes a
 * SectionsTracker.
 */
package com.selrator;

import android.content.Context;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.sections.tracking.SectionsTracker;

public interface MainTracker {

    void trackAlertsPageView();

    void trackAlertSettingsPageView();

    void trackMenuPageView();

    void trackSearchResultsView();

    // Page views
    void trackSavedPageView();

    SectionsTracker getSectionTracker();

    void trackExternalLink(String url);

    void trackSectionShown(Context context, String name, String sectionId, String parentSection);

    void galleryLoad(ArticleModel articleModel);

    void photoChange(int photoIndex, ArticleModel articleModel);

    void trackWebSection(String name, String sectionHead);
}
