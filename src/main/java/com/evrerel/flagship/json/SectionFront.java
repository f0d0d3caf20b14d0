/*
 * Models a section front that Gson builds from JSON: a name, an optional title, tracking info, an
 * ad key and pages whose modules each hold a lead article and related articles. parse maps JSON
 * keys onto fields of the same name unless @SerializedName sets another key. getTitle derives a
 * title from name through transformSection when no title is set. getArticlesUrlList walks pages,
 * then modules, then their articles in order, and caches the collected content URLs in
 * _articlesUrls. Once that cache is filled, later changes to pages do not change what it returns.
 */
package com.evrerel.flagship.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public class SectionFront implements Serializable {

    /**
     * Type values compared with Article.getType in getArticlesUrlList. Only gallery_story,
     * video_story and web change the result, because those articles are left out of the URL list.
     */
    public final static String ARTICLE_TYPE_ARTICLE = "article";
    public final static String ARTICLE_TYPE_STORY = "article_story";
    public final static String ARTICLE_TYPE_PROMO = "promo_story";
    public final static String ARTICLE_TYPE_BLOG = "blog";
    public final static String ARTICLE_TYPE_BLOG_STORY = "BlogStory";
    public final static String ARTICLE_TYPE_VIDEO = "video_story";
    public final static String ARTICLE_TYPE_WEB = "web";
    public final static String ARTICLE_TYPE_GALLERY_PHONE = "gallery";
    public final static String ARTICLE_TYPE_GALLERY = "gallery_story";

    /**
     * Module name for which getArticlesUrlList drops the related articles when the lead article
     * has a panel image photo or path.
     */
    public final static String ARTICLE_NAME_SHARK_HERO = "shark_hero";
    /**
     * Cache for getArticlesUrlList. It stays null until the first call made while pages is set,
     * and after that it is returned unchanged.
     */
    private String[] _articlesUrls = null;

    private String name = null;
    private String title = null;
    /**
     * Filled from the JSON key tracking_info rather than the field name.
     */
    @SerializedName("tracking_info")
    private TrackingInfo trackingInfo = null;
    private Page[] pages = null;
    private String adKey = null;


    /**
     * Creates a default Gson instance on each call and maps the JSON onto a new SectionFront with
     * its pages, modules and articles. Malformed JSON makes Gson throw, and a null string gives a
     * null result.
     */
    public static SectionFront parse(String json) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        SectionFront section = gson.fromJson(json, SectionFront.class);

        return section;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the explicit title when one exists. Otherwise it capitalizes the words of name and
     * passes the result through transformSection. Null comes back only when both title and name
     * are null.
     */
    public String getTitle() {
        if (title != null) {
            return title;
        } else if (name == null) {
            return null;
        } else {
            return transformSection(ModelHelper.capitalizeWords(name));
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public TrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public void setTrackingInfo(TrackingInfo trackingInfo) {
        this.trackingInfo = trackingInfo;
    }

    public Page[] getPages() {
        return pages;
    }

    public void setPages(Page[] pages) {
        this.pages = pages;
    }

    /**
     * Valid only with a non-empty name and at least one page; an empty pages array fails the same
     * way a null one does. Modules are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && (pages != null && pages.length != 0);
    }

    /**
     * Builds the list lazily from each module's lead article and then its non-null related
     * articles, in page and module order. Duplicates are kept. Pages with null modules are
     * skipped, and so are modules with neither an article nor related articles. The result is null
     * while pages is null and nothing is cached.
     */
    public String[] getArticlesUrlList() {
        if (_articlesUrls == null && pages != null) {
            List<String> articles = new LinkedList<String>();
            for (Page page : pages) {
                if (page.getModules() == null) {
                    continue;
                }
                for (Module module : page.getModules()) {
                    final Article art = module.getArticle();
                    final Article[] relArts = module.getRelatedArticles();
                    // Only a capacity hint. Null entries in the related array are counted here but
                    // skipped below. Example: a lead article plus 2 related articles gives 3.
                    final int count = (art == null ? 0 : 1) + (relArts == null ? 0 : relArts.length);
                    if (count != 0) {
                        List<Article> list = new ArrayList<Article>(count);
                        if (art != null) {
                            list.add(art);
                        }
                        // A shark hero module with a panel image does not list its related articles
                        if (relArts != null && (!ARTICLE_NAME_SHARK_HERO.equals(module.getName())
                                || art == null
                                || art.getPanelImagePhoto() == null
                                && art.getPanelImagePath() == null)) {
                            for (Article relArt: relArts){
                                if (relArt != null) {
                                    list.add(relArt);
                                }
                            }
                        }
                        // Keeps a content URL only when the URL is non-null and the type is none
                        // of gallery_story, video_story or web; a null type passes. Example:
                        // articles typed article, video_story and web yield just the first URL.
                        for (Article x : list) {
                            final String type = x.getType();
                            if (!ARTICLE_TYPE_GALLERY.equals(type) && !ARTICLE_TYPE_VIDEO.equals(type)) {
                                if (x.getContentUrl() != null && !ARTICLE_TYPE_WEB.equals(type)) {
                                    articles.add(x.getContentUrl());
                                }
                            }
                        }
                    }
                }
            }
            // An empty result still caches a zero-length array, so the walk is not repeated.
            _articlesUrls = new String[articles.size()];
            articles.toArray(_articlesUrls);
        }
        return _articlesUrls;
    }

    /**
     * Image description whose fields are final and set only through the constructor.
     */
    public static class Photo implements Serializable {

        private final String path;
        private final String url;
        private final String caption;
        private final double aspectRatio;
        private final String source;


        public Photo(String path, String url, String caption, String source, double aspectRatio){
            this.path = path;
            this.url = url;
            this.caption = caption;
            this.source = source;
            this.aspectRatio = aspectRatio;
        }

        public String getPath() {
            return path;
        }

        public String getUrl() {
            return url;
        }

        public String getCaption() {
            return caption;
        }

        public double getAspectRatio() {
            return aspectRatio;
        }

        public String getSource() {
            return source;
        }
    }

    public static class Page implements Serializable {
        private String template = null;
        private Module[] modules = null;

        public String getTemplate() {
            return template;
        }

        public Module[] getModules() {
            return modules;
        }

        public void setModules(Module[] modules) {
            this.modules = modules;
        }
    }

    /**
     * Layout slot holding an optional lead article and related articles. Width and height come
     * from the JSON keys w and h and stay 0 when those keys are absent.
     */
    public static class Module implements Serializable {
        private String name = null;
        private boolean hideLandscape = false;
        private final Article[] related = null;
        private Article article = null;
        @SerializedName("w")
        private double width;
        @SerializedName("h")
        private double height;

        public Module() { }

        public Module(double width, double height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Never returns null, so getArticlesUrlList can compare the name without a null check.
         */
        public String getName() {
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public double getWidth() {
            return width;
        }

        public void setWidth(double width) {
            this.width = width;
        }

        public boolean isHideLandscape() {
            return hideLandscape;
        }

        public Article[] getRelatedArticles() {
            return this.related;
        }

        public Article getArticle() {
            return article;
        }

        public void setArticle(Article article) {
            this.article = article;
        }

    }

    /**
     * Gson maps JSON keys of the same name onto these fields, so grid_id and gridId are filled
     * from two different keys. getTabletGridId reads gridId, and getGrid_id reads grid_id.
     */
    public static class Article implements Serializable {
        private String panelImagePath = null;
        private Photo panelImagePhoto;
        private String id = null;
        private String contentUrl = null;
        private String type = null;
        private String kicker1 = null;
        private String kicker2 = null;
        private String blurbPreface = null;
        private String blurb = null;
        private Photo photo = null;
        private String headline = null;
        private String summaryText = null;
        private String grid_id = null;
        private String gridId = null;
        private ScreenShotInfo screenShotInfo;
        private String urlPath;
        private long displayDate;

        public ScreenShotInfo getScreenShotInfo() {
            return screenShotInfo;
        }

        public void setScreenShotInfo(ScreenShotInfo screenShotInfo) {
            this.screenShotInfo = screenShotInfo;
        }

        public String getTabletGridId() {
            return gridId;
        }

        public void setTabletGridId(String id){
            this.gridId = id;
        }

        public String getGrid_id() {
            return grid_id;
        }

        public void setGrid_id(String grid_id) {
            this.grid_id = grid_id;
        }

        public String getPanelImagePath() {
            return panelImagePath;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) { this.type = type; }

        public String getKicker1() {
            return kicker1;
        }

        public String getKicker2() {
            return kicker2;
        }

        /**
         * Returns an empty string instead of null.
         */
        public String getHeadline() {
            return headline == null ? "" : headline;
        }

        public void setHeadline(String headline) {
            this.headline = headline;
        }

        public String getBlurbPreface() {
            return blurbPreface;
        }

        public void setBlurbPreface(String blurbPreface) {
            this.blurbPreface = blurbPreface;
        }

        public String getBlurb() {
            return blurb;
        }

        public void setBlurb(String blurb) {
            this.blurb = blurb;
        }

        public Photo getPhoto() {
            return photo;
        }

        public void setPhoto(Photo photo) {
            this.photo = photo;
        }

        public String getUrlPath() {
            return urlPath;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getSummaryText() {
            return summaryText;
        }

        public void setSummaryText(String summaryText) {
            this.summaryText = summaryText;
        }

        public Photo getPanelImagePhoto() {
            return panelImagePhoto;
        }

        public long getDisplayDate() {
            return displayDate;
        }

        public void setDisplayDate(long displayDate) {
            this.displayDate = displayDate;
        }

    }

    /**
     * Null becomes an empty string, one lowercase .json suffix (5 characters) is cut, hyphens
     * become spaces, and then the words are capitalized. Example: local-news.json becomes
     * local-news, then local news, before capitalizing.
     */
    public static String transformSection(String section) {
        if (section == null) {
            section = "";
        } else if (section.endsWith(".json")) {
            section = section.substring(0, section.length() - 5);
        }
        section = section.replace("-", " ");
        return ModelHelper.capitalizeWords(section);
    }

}
