/*
 * An article from a template edition. It holds text (headlines, descriptions, body, html), author
 * and section data, dates, a share link and a template name, plus a lead image, image and video
 * lists, and nested articles in contents. getMedia merges the videos and images into one IContent
 * list for display. addContent appends nested articles while keeping out null and repeated
 * entries. Apart from these two methods and the id constructor, the class only stores values set
 * through setters.
 */
package com.sollario.reader_sdk.component.object.content.template;

import java.util.List;
import java.util.ArrayList;

public class TemplateArticle extends com.sollario.reader_sdk.component.object.content.BaseContent {
    /**
     * Filled from the id by the id constructor. The no-argument constructor leaves it null until
     * setArticleGuid is called.
     */
    protected String articleGuid;
    protected String editionGuid;
    protected String headline;
    protected String shortHeadline;
    protected String subHeadline;
    protected String description;
    protected String shortDescription;
    protected String body;
    protected String html;
    protected String byline;
    protected String author;
    protected String authoremail;
    protected String authorCredit;
    protected String label;
    protected String sectionName;
    protected String sectionColour;
    protected String publishDatetime;
    protected String dateCreated;
    protected String shareLink;
    protected String uniqueId;
    protected String articleTemplate;
    /**
     * Drop caps stay on unless this flag is set. setDropcapsDisabled and setIsDropcapsDisabled
     * both write it.
     */
    protected boolean isDropcapsDisabled;
    /**
     * Kept apart from images, so getMedia does not include it.
     */
    protected TemplateImage leadAsset;
    /**
     * The three lists start empty. Their setters may replace them with null, which getMedia
     * handles. addContent, however, expects contents to be non-null.
     */
    protected List<TemplateImage> images = new ArrayList<>();
    protected List<TemplateVideo> videos = new ArrayList<>();
    protected List<TemplateArticle> contents = new ArrayList<>();

    public String getArticleGuid() { return articleGuid; }
    public void setArticleGuid(String v) { this.articleGuid = v; }
    public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String v) { this.editionGuid = v; }
    public String getHeadline() { return headline; }
    public void setHeadline(String v) { this.headline = v; }
    public String getShortHeadline() { return shortHeadline; }
    public void setShortHeadline(String v) { this.shortHeadline = v; }
    public String getSubHeadline() { return subHeadline; }
    public void setSubHeadline(String v) { this.subHeadline = v; }
    public String getDescription() { return description; }
    public void setDescription(String v) { this.description = v; }
    public String getShortDescription() { return shortDescription; }
    public void setShortDescription(String v) { this.shortDescription = v; }
    public String getBody() { return body; }
    public void setBody(String v) { this.body = v; }
    public String getHtml() { return html; }
    public void setHtml(String v) { this.html = v; }
    public String getByline() { return byline; }
    public void setByline(String v) { this.byline = v; }
    public String getAuthor() { return author; }
    public void setAuthor(String v) { this.author = v; }
    public String getAuthoremail() { return authoremail; }
    public void setAuthoremail(String v) { this.authoremail = v; }
    public String getAuthorCredit() { return authorCredit; }
    public void setAuthorCredit(String v) { this.authorCredit = v; }
    public String getLabel() { return label; }
    public void setLabel(String v) { this.label = v; }
    public String getSectionName() { return sectionName; }
    public void setSectionName(String v) { this.sectionName = v; }
    public String getSectionColour() { return sectionColour; }
    public void setSectionColour(String v) { this.sectionColour = v; }
    public String getPublishDatetime() { return publishDatetime; }
    public void setPublishDatetime(String v) { this.publishDatetime = v; }
    public String getDateCreated() { return dateCreated; }
    public void setDateCreated(String v) { this.dateCreated = v; }
    public String getShareLink() { return shareLink; }
    public void setShareLink(String v) { this.shareLink = v; }
    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String v) { this.uniqueId = v; }
    public String getArticleTemplate() { return articleTemplate; }
    public void setArticleTemplate(String v) { this.articleTemplate = v; }
    public boolean isDropcapsDisabled() { return isDropcapsDisabled; }
    public void setDropcapsDisabled(boolean v) { this.isDropcapsDisabled = v; }
    public void setIsDropcapsDisabled(boolean v) { this.isDropcapsDisabled = v; }
    public TemplateImage getLeadAsset() { return leadAsset; }
    public void setLeadAsset(TemplateImage v) { this.leadAsset = v; }
    public List<TemplateImage> getImages() { return images; }
    public void setImages(List<TemplateImage> v) { this.images = v; }
    /**
     * Returns the stored list itself, not a copy.
     */
    public List<TemplateVideo> getVideos() { return videos; }
    /** The article's media for the gallery: videos first, then images. */
    public List<com.sollario.reader_sdk.component.object.content.IContent> getMedia() {
        // A new list is built on each call, so adding to it does not change the article. For
        // example, with two videos and three images it holds five items, with the videos at
        // indices 0 and 1.
        List<com.sollario.reader_sdk.component.object.content.IContent> media = new ArrayList<>();
        // Videos go in before images, and a null list is skipped rather than failing.
        if (videos != null) media.addAll(videos);
        if (images != null) media.addAll(images);
        return media;
    }
    public void setVideos(List<TemplateVideo> v) { this.videos = v; }
    public List<TemplateArticle> getContents() { return contents; }
    public void setContents(List<TemplateArticle> v) { this.contents = v; }
    public TemplateArticle() {
    }

    public TemplateArticle(String id) {
        super(id);
        // The id is copied into articleGuid once, so a later setId does not update it.
        this.articleGuid = id;
    }

    public void addContent(TemplateArticle article) {
        // Skips null and any article already present according to equals, so adding the same
        // article twice keeps a single entry. New articles go at the end, so insertion order is
        // kept.
        if (article != null && !contents.contains(article)) contents.add(article);
    }

}
