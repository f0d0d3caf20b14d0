/*
 * Extends the activity plugin with empty hooks for the main screen: opening sections, articles,
 * web pages, custom sections and notifications, reacting to top and bottom tab selection, and
 * setting or updating the tabs of an app bar. Subclasses override the hooks they need.
 */
package com.evrerel.plugins;

import com.google.android.material.tabs.TabLayout;
import com.selrator.NavigationPanelView;
import com.selrator.config.Section;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.view.AppBarLayoutWithTabs;

import java.util.ArrayList;
import java.util.Collection;

public class MainActivityPlugin extends ActivityPlugin {
    public void openSection(String sectionName, String deepLink) {

    }

    public void openArticle(String articleId, LinkType linkType, String deepLink, LinkType deepLinkType, PageBuilderAPIResponse configModel, String sourceId, String sourceUrl) {

    }

    public void openArticles(String deepLink, ArrayList<String> urls, int currentPage) {

    }

    public void setInitialTab(AppBarLayoutWithTabs appBarLayout) {
    }

    public void onTopBarTabSelected(TabLayout.Tab tab) {
    }

    public void onBottomBarTabSelected(NavigationPanelView.Tab tab) {

    }

    public void updateSubsections(Collection<String> subsections, AppBarLayoutWithTabs appBarLayout) {
    }

    public void openWeb(String url) {

    }

    /**
     * Plugins that don't override these two queries report false.
     */
    public boolean isNotificationSettingsOnTop() {
        return false;
    }

    public void openCustomSection(Section section) {
    }

    public boolean hasAlertTopics() {
        return false;
    }


    public void openNotification(String url, String alertId, String deepLink) {
    }
}
