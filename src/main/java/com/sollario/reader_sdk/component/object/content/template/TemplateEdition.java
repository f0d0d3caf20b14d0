/*
 * An edition in the template layout: its sections, pullouts, article map, per-page section names
 * and display flags. The section and pullout lists start empty and non-null unless a setter swaps
 * them. getSectionForIndex turns a 0-based page index into the section covering that page by
 * comparing it with each section's 1-based start page.
 */
package com.sollario.reader_sdk.component.object.content.template;

import java.util.List;
import java.util.ArrayList;
import java.util.HashMap;
import com.sollario.reader_sdk.component.object.content.template.TemplateSection;
import com.sollario.reader_sdk.component.object.content.template.TemplatePullout;

public class TemplateEdition extends com.sollario.reader_sdk.component.object.content.ReaderEdition {
    /**
     * getSections and getTemplateSections return this same live list, so changes made through
     * either are seen by both.
     */
    protected List<TemplateSection> templateSections = new ArrayList<>();
    protected List<TemplatePullout> templatePullouts = new ArrayList<>();
    /** Section names by the 0-based index of the page each section starts at (not stored: SparseArray isn't serializable). */
    protected transient android.util.SparseArray<String> pageBrowserSections = new android.util.SparseArray<>();
    /**
     * Articles looked up by a String key; it starts empty and setArticleMap replaces the whole map
     * instead of merging.
     */
    protected HashMap<String, TemplateArticle> articles = new HashMap<>();
    protected String ribbonMenu;
    protected String tappedNavBarOption;
    /**
     * These four widget flags are plain booleans that start false and are only changed through
     * their setters.
     */
    protected boolean frontPageLaunchAritcleFromWidget;
    protected boolean frontPageLaunchMainAritcleFromWidget;
    protected boolean sectionFrontLaunchAritcleFromWidget;
    protected boolean sectionFrontLaunchMainAritcleFromWidget;
    protected String publishedGUID;
    protected String thumbnailUrl;

    public List<TemplateSection> getTemplateSections() { return templateSections; }
    public void setTemplateSections(List<TemplateSection> v) { this.templateSections = v; }
    public List<TemplatePullout> getTemplatePullouts() { return templatePullouts; }
    public void setTemplatePullouts(List<TemplatePullout> v) { this.templatePullouts = v; }
    public android.util.SparseArray<String> getPageBrowserSections() { return pageBrowserSections; }
    public void setPageBrowserSections(android.util.SparseArray<String> v) { this.pageBrowserSections = v; }
    public HashMap<String, TemplateArticle> getArticleMap() { return articles; }
    public void setArticleMap(HashMap<String, TemplateArticle> v) { this.articles = v; }
    public String getRibbonMenu() { return ribbonMenu; }
    public void setRibbonMenu(String v) { this.ribbonMenu = v; }
    public String getTappedNavBarOption() { return tappedNavBarOption; }
    public void setTappedNavBarOption(String v) { this.tappedNavBarOption = v; }
    public boolean getFrontPageLaunchAritcleFromWidget() { return frontPageLaunchAritcleFromWidget; }
    public void setFrontPageLaunchAritcleFromWidget(boolean v) { this.frontPageLaunchAritcleFromWidget = v; }
    public boolean getFrontPageLaunchMainAritcleFromWidget() { return frontPageLaunchMainAritcleFromWidget; }
    public void setFrontPageLaunchMainAritcleFromWidget(boolean v) { this.frontPageLaunchMainAritcleFromWidget = v; }
    public boolean getSectionFrontLaunchAritcleFromWidget() { return sectionFrontLaunchAritcleFromWidget; }
    public void setSectionFrontLaunchAritcleFromWidget(boolean v) { this.sectionFrontLaunchAritcleFromWidget = v; }
    public boolean getSectionFrontLaunchMainAritcleFromWidget() { return sectionFrontLaunchMainAritcleFromWidget; }
    public void setSectionFrontLaunchMainAritcleFromWidget(boolean v) { this.sectionFrontLaunchMainAritcleFromWidget = v; }
    public String getPublishedGUID() { return publishedGUID; }
    public void setPublishedGUID(String v) { this.publishedGUID = v; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String v) { this.thumbnailUrl = v; }
    public TemplateEdition() {
    }

    public TemplateEdition(String id) {
        super(id);
    }

    /**
     * These two return the live lists, not copies, the same ones as getTemplateSections and
     * getTemplatePullouts.
     */
    public List<TemplateSection> getSections() { return templateSections; }
    public List<TemplatePullout> getPullouts() { return templatePullouts; }

    /** The section whose page range holds the page at this index. */
    public TemplateSection getSectionForIndex(int index) {
        // Stays null when the list is empty or every section starts after the requested page.
        TemplateSection found = null;
        for (TemplateSection section : templateSections) {
            // index is 0-based and startPage 1-based, hence index + 1. The loop keeps the last
            // match, so it assumes sections in ascending start order: with starts 1, 5, 9 and
            // index 6, page 7 matches 1 and 5, and the section starting at 5 is returned.
            if (section.getStartPage() <= index + 1) found = section;
        }
        return found;
    }

}
