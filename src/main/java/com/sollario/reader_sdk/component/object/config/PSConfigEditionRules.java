/*
 * Stores the display rules for an edition: a placeholder image, a phone template, five string
 * lists, an article view name and an autolive flag. It holds data only, with plain accessors and
 * no logic.
 */
package com.sollario.reader_sdk.component.object.config;

import java.util.List;
import java.util.ArrayList;

public class PSConfigEditionRules implements java.io.Serializable {
    protected String placeholderImage;
    protected String phoneTemplate;
    /**
     * Each list starts empty rather than null, so a fresh rules object can be searched without a
     * null check. The getters return the live list, so changes made through them change the
     * config.
     */
    protected List<String> excludedArticlePages = new ArrayList<>();
    protected List<String> excludedSectionPages = new ArrayList<>();
    protected List<String> excludedSectionRibbon = new ArrayList<>();
    protected List<String> showHeaderOnSection = new ArrayList<>();
    protected List<String> showSectionOnArticleView = new ArrayList<>();
    /**
     * A null article view name and a false autolive flag are the defaults when the config does not
     * set them.
     */
    protected String articleview;
    protected boolean autolive;

    public String getPlaceholderImage() { return placeholderImage; }
    public void setPlaceholderImage(String v) { this.placeholderImage = v; }
    public String getPhoneTemplate() { return phoneTemplate; }
    public void setPhoneTemplate(String v) { this.phoneTemplate = v; }
    public List<String> getExcludedArticlePages() { return excludedArticlePages; }
    public void setExcludedArticlePages(List<String> v) { this.excludedArticlePages = v; }
    public List<String> getExcludedSectionPages() { return excludedSectionPages; }
    public void setExcludedSectionPages(List<String> v) { this.excludedSectionPages = v; }
    public List<String> getExcludedSectionRibbon() { return excludedSectionRibbon; }
    public void setExcludedSectionRibbon(List<String> v) { this.excludedSectionRibbon = v; }
    public List<String> getShowHeaderOnSection() { return showHeaderOnSection; }
    public void setShowHeaderOnSection(List<String> v) { this.showHeaderOnSection = v; }
    public List<String> getShowSectionOnArticleView() { return showSectionOnArticleView; }
    public void setShowSectionOnArticleView(List<String> v) { this.showSectionOnArticleView = v; }
    public String getArticleview() { return articleview; }
    public void setArticleview(String v) { this.articleview = v; }
    public boolean getAutolive() { return autolive; }
    public void setAutolive(boolean v) { this.autolive = v; }

}
