/*
 * Lists what the section fronts ask of their host activity: screen details for layout, calls that
 * open a tapped article, blog, video, web page or scoreboard, saving of articles, page refresh,
 * shared views, and error and extras logging. SectionFrontsFragment checks for this interface
 * before it reads getSectionFragmentFactory, and returns early when the host does not implement
 * it.
 */
package com.evrerel.flagship.features.sections;

import com.evrerel.flagship.features.pagebuilder.AudioView;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.ScoreboardFeatureItem;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.SportsGame;

/**
 * Host of the section fronts: what the fronts need to lay out and to open what the user taps.
 */
public interface SectionActivity {

    ScreenSize getScreenSize();

    boolean isPhone();

    /**
     * Takes a main link and an alternate link, each with its own LinkType, along with the page
     * response, title, restriction code, ad key source and an offline flag.
     */
    void openArticle(String url, LinkType linkType, String alternateUrl, LinkType alternateLinkType,
                     PageBuilderAPIResponse pageBuilderAPIResponse, String title, String restrictionCode,
                     String adKeySource, boolean offline);

    void openBreakingNews(String url);

    void openLiveBlog(String url);

    void openLiveVideo(String url);

    void openWeb(String url);

    void openScoreboardActivity(ScoreboardFeatureItem scoreboardFeatureItem, SportsGame sportsGame);

    void saveArticle(String articleUrl);

    boolean isArticleSaved(String articleUrl);

    void onRefreshSFPage(String section);

    AudioView getAudioView();

    String getLiveBlogSvcUrl();

    SectionsPagerView getPager();

    /**
     * The factory that SectionsPagerView uses to create one fragment per section page.
     */
    SectionFragmentFactory getSectionFragmentFactory();

    void logExtras(String extras);

    void sendException(Throwable throwable);
}
