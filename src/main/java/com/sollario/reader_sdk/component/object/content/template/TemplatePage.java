/*
 * A page in the template layout: its template names, the articles, adverts, puzzles, links and
 * media placed on it, nested sub-pages, and section and advert markers. Every list field starts as
 * an empty ArrayList, so getters return a non-null list unless a setter passes null. Setters
 * replace whole lists, and getters return the live list, so callers that add to it change this
 * page.
 */
package com.sollario.reader_sdk.component.object.content.template;

import java.util.List;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class TemplatePage extends com.sollario.reader_sdk.component.object.content.ReaderPage {
    protected String templateName;
    /**
     * Kept apart from templateName so the two can hold different values; nothing here copies one
     * into the other.
     */
    protected String originalTemplateName;
    /**
     * Whole TemplateArticle objects, while articles below holds TemplateArticleStub entries that
     * add an x, y, width and height box.
     */
    protected List<TemplateArticle> fullArticles = new ArrayList<>();
    protected List<TemplateArticleStub> articles = new ArrayList<>();
    protected List<String> hyperlinks = new ArrayList<>();
    /**
     * Pages can nest: each sub-page is itself a TemplatePage with its own lists and sub-pages.
     */
    protected List<TemplatePage> subPages = new ArrayList<>();
    protected List<TemplateAdvert> adverts = new ArrayList<>();
    protected List<TemplatePuzzle> puzzles = new ArrayList<>();
    /**
     * Starts null, unlike the list fields.
     */
    protected com.sollario.reader_sdk.component.object.content.SimpleContent pageContent;
    protected String advertType;
    protected List<com.sollario.reader_sdk.component.object.content.MediaObject> mediaObjects = new ArrayList<>();
    /**
     * Starts false; pages count as ordinary until setPage0(true).
     */
    protected boolean page0;
    /**
     * Plain int; nothing in this class sorts by it.
     */
    protected int orderBy;
    protected int platformId;
    /**
     * Starts as NONE, so a page is not a section front unless set otherwise.
     */
    protected SECTION_PAGE isSectionPage = SECTION_PAGE.NONE;
    protected String meta;
    protected String level;
    protected String settings;
    protected String popup;
    protected String sectionid;
    protected String edition;

    public String getTemplateName() { return templateName; }
    public void setTemplateName(String v) { this.templateName = v; }
    public String getOriginalTemplateName() { return originalTemplateName; }
    public void setOriginalTemplateName(String v) { this.originalTemplateName = v; }
    public List<TemplateArticle> getFullArticles() { return fullArticles; }
    public void setFullArticles(List<TemplateArticle> v) { this.fullArticles = v; }
    public List<TemplateArticleStub> getArticles() { return articles; }
    public void setArticles(List<TemplateArticleStub> v) { this.articles = v; }
    public List<String> getHyperlinks() { return hyperlinks; }
    public void setHyperlinks(List<String> v) { this.hyperlinks = v; }
    public List<TemplatePage> getSubPages() { return subPages; }
    public void setSubPages(List<TemplatePage> v) { this.subPages = v; }
    public List<TemplateAdvert> getAdverts() { return adverts; }
    public void setAdverts(List<TemplateAdvert> v) { this.adverts = v; }
    public List<TemplatePuzzle> getPuzzles() { return puzzles; }
    public void setPuzzles(List<TemplatePuzzle> v) { this.puzzles = v; }
    public com.sollario.reader_sdk.component.object.content.SimpleContent getPageContent() { return pageContent; }
    public void setPageContent(com.sollario.reader_sdk.component.object.content.SimpleContent v) { this.pageContent = v; }
    public List<com.sollario.reader_sdk.component.object.content.MediaObject> getMediaObjects() { return mediaObjects; }
    public void setMediaObjects(List<com.sollario.reader_sdk.component.object.content.MediaObject> v) { this.mediaObjects = v; }
    public String getAdvertType() { return advertType; }
    public void setAdvertType(String v) { this.advertType = v; }
    /** The advert page shown before the cover (page 0). */
    public boolean isPage0() { return page0; }
    public void setPage0(boolean v) { this.page0 = v; }
    public int getOrderBy() { return orderBy; }
    public void setOrderBy(int v) { this.orderBy = v; }
    public int getPlatformId() { return platformId; }
    public void setPlatformId(int v) { this.platformId = v; }
    /** Whether this is a section front: not one, one, or the first section front of the edition. */
    public enum SECTION_PAGE { NONE, SECTION, FIRST_EVER }
    public SECTION_PAGE getIsSectionPage() { return isSectionPage; }
    public void setIsSectionPage(SECTION_PAGE v) { this.isSectionPage = v; }
    public String getMeta() { return meta; }
    public void setMeta(String v) { this.meta = v; }
    public String getLevel() { return level; }
    public void setLevel(String v) { this.level = v; }
    public String getSettings() { return settings; }
    public void setSettings(String v) { this.settings = v; }
    public String getPopup() { return popup; }
    public void setPopup(String v) { this.popup = v; }
    public String getSectionid() { return sectionid; }
    public void setSectionid(String v) { this.sectionid = v; }
    public String getEdition() { return edition; }
    public void setEdition(String v) { this.edition = v; }
    public TemplatePage() {
    }

    public TemplatePage(String id) {
        // Only passes the id on; the list fields still get their empty defaults.
        super(id);
    }

}
