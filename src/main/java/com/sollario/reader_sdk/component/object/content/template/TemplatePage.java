package com.sollario.reader_sdk.component.object.content.template;

import java.util.List;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class TemplatePage extends com.sollario.reader_sdk.component.object.content.ReaderPage {
    protected String templateName;
    protected String originalTemplateName;
    protected List<TemplateArticle> fullArticles = new ArrayList<>();
    protected List<TemplateArticleStub> articles = new ArrayList<>();
    protected List<String> hyperlinks = new ArrayList<>();
    protected List<TemplatePage> subPages = new ArrayList<>();
    protected List<Object> adverts = new ArrayList<>();
    protected String pageContent;
    protected String meta;
    protected int level;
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
    public List<Object> getAdverts() { return adverts; }
    public void setAdverts(List<Object> v) { this.adverts = v; }
    public String getPageContent() { return pageContent; }
    public void setPageContent(String v) { this.pageContent = v; }
    public String getMeta() { return meta; }
    public void setMeta(String v) { this.meta = v; }
    public int getLevel() { return level; }
    public void setLevel(int v) { this.level = v; }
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
        super(id);
    }

}
