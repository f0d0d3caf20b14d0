/*
 * Hooks for the main screen, all with empty default bodies: tab selection in the top and bottom
 * bars, updating subsections, opening sections, web pages, articles and notifications, and
 * choosing the initial tab. The two boolean queries return false by default, so a host sees no
 * alert topics and no settings-on-top preference unless a subclass overrides them.
 */
package com.ixtania.plugins;

import com.google.android.material.tabs.TabLayout;
import com.selrator.NavigationPanelView;
import com.selrator.config.Section;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.view.AppBarLayoutWithTabs;

import java.util.ArrayList;
import java.util.Collection;

public class MainActivityPlugin extends ActivityPlugin {

    public void onTopBarTabSelected(TabLayout.Tab tab) {

    }

    public void updateSubsections(Collection<String> keys, AppBarLayoutWithTabs appBarLayout) {

    }

    public void setInitialTab(AppBarLayoutWithTabs appBarLayout) {

    }

    public void onBottomBarTabSelected(NavigationPanelView.Tab tab) {

    }

    public void openSection(String key, String name) {

    }

    public void openCustomSection(Section section) {

    }

    public void openWeb(String url) {

    }

    /**
     * Both valueOf and item are LinkType, and callers must pass them in this exact order because
     * the compiler cannot tell them apart.
     */
    public void openArticle(String platform, LinkType valueOf, String url, LinkType item,
                            PageBuilderAPIResponse pageBuilderResponse, String containerKey, String placement) {

    }

    /**
     * index is the starting position within uuids. This default does not check its range.
     */
    public void openArticles(String containerKey, ArrayList<String> uuids, int index) {

    }

    public void openNotification(String title, String section, String message) {

    }

    public boolean hasAlertTopics() {
        return false;
    }

    public boolean isNotificationSettingsOnTop() {
        return false;
    }
}
