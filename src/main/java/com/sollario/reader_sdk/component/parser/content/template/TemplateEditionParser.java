/*
 * Builds a whole TemplateEdition from edition JSON in several passes. It reads the edition
 * metadata, then the sections (kept as a list and as a map by id), then the pullouts. Next it
 * parses each page through a page parser that can see the sections map, and gathers every page's
 * full articles into a map keyed by article guid. After preparePages runs on the complete lists,
 * it sorts pages into section fronts and article pages and attaches each page to its section. Any
 * exception makes the whole edition null.
 */
package com.sollario.reader_sdk.component.parser.content.template;

import com.sollario.reader_sdk.component.object.config.PSConfigEditionRules;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.content.template.TemplatePullout;
import com.sollario.reader_sdk.component.object.content.template.TemplateSection;
import com.sollario.reader_sdk.component.parser.BasicParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parses a template edition: {"guid","name","date","publicationGuid","url","image",
 * "sections":[{"guid","name","colour","startPage"}], "pullouts":[{"guid","name","sectionid","thumbnail"}],
 * "pages":[page, ...]} (pages as TemplatePageParser reads them).
 */
public class TemplateEditionParser extends BasicParser<TemplateEdition> {
    /**
     * Edition rules passed on to the page parser; they stay null when the existing-edition
     * constructor is used.
     */
    protected PSConfigEditionRules mEditionRules;
    /**
     * When set, parse fills in this edition instead of creating a new one, overwriting its fields.
     */
    protected TemplateEdition mExistingEdition;
    /**
     * Publication guid taken from the parser extras. It is stored on the instance, so it stays in
     * effect for later parses by the same parser.
     */
    protected String mPublicationGuid;

    public TemplateEditionParser(PSConfigEditionRules rules) {
        mEditionRules = rules;
    }

    public TemplateEditionParser(TemplateEdition existingEdition) {
        mExistingEdition = existingEdition;
    }

    public boolean isPreview() {
        return false;
    }

    /**
     * Returns the first key that is present and not JSON null, read as a string, so numbers become
     * text: with {"id":5}, str(o, "guid", "id") gives "5". Returns null when no key matches.
     */
    public static String str(JSONObject o, String... keys) {
        for (String k : keys) if (o.has(k) && !o.isNull(k)) return o.optString(k);
        return null;
    }

    @Override
    public TemplateEdition parse(Object input, int position) {
        try {
            JSONObject o = asObject(input);
            // The extras guid is used only as a fallback for the publication id, below.
            if (extras != null && extras.getString("pub_guid") != null) mPublicationGuid = extras.getString("pub_guid");
            TemplateEdition edition = mExistingEdition != null ? mExistingEdition : new TemplateEdition();
            // The same guid becomes both the edition id and the edition guid, and is later stamped
            // on every pullout and passed to the page parser.
            String guid = str(o, "guid", "editionGuid", "id");
            edition.setId(guid);
            edition.setEditionGuid(guid);
            edition.setName(str(o, "name", "title"));
            edition.setDisplayName(str(o, "displayName", "name"));
            edition.setDate(str(o, "date", "pubDate"));
            edition.setEpochPubDate(o.optLong("epochPubDate", 0));
            // The JSON publication guid wins; the extras value is used only when neither
            // "publicationGuid" nor "pubGuid" is present.
            edition.setPublicationId(str(o, "publicationGuid", "pubGuid") != null ? str(o, "publicationGuid", "pubGuid") : mPublicationGuid);
            edition.setPublicationName(str(o, "publicationName"));
            edition.setApplicationGuid(str(o, "applicationGuid"));
            edition.setUrl(str(o, "url", "editionJson"));
            edition.setEditionLink(str(o, "zip", "editionLink", "downloadUrl"));
            edition.setPdf(str(o, "pdf"));
            edition.setImage(str(o, "image", "thumbnail", "cover"));
            edition.setLastModified(o.optLong("lastModified", 0));
            // Stores the whole input text on the edition.
            edition.setJson(o.toString());

            HashMap<String, TemplateSection> sections = new HashMap<>();
            List<TemplateSection> sectionList = new ArrayList<>();
            JSONArray sa = o.optJSONArray("sections");
            for (int i = 0; sa != null && i < sa.length(); i++) {
                JSONObject so = sa.getJSONObject(i);
                // The section id falls back to "guid", then "id", then "name". In the map a later
                // section with the same id replaces the earlier one, but both stay in the list.
                TemplateSection section = new TemplateSection(str(so, "guid", "id", "name"));
                section.setName(str(so, "name"));
                section.setColour(str(so, "colour", "color"));
                // startPage is one-based and defaults to 1.
                section.setStartPage(so.optInt("startPage", 1));
                section.setTarget(str(so, "target"));
                section.setLogoUrl(str(so, "logoUrl", "logo"));
                sections.put(section.getId(), section);
                sectionList.add(section);
            }
            edition.setTemplateSections(sectionList);
            android.util.SparseArray<String> browserSections = new android.util.SparseArray<>();
            // Keys are zero-based page indexes clamped at 0: startPage 5 goes to key 4, and
            // startPage 0 or 1 goes to key 0. When two sections share a start page, the later
            // section's name is kept.
            for (TemplateSection section : sectionList) browserSections.put(Math.max(0, section.getStartPage() - 1), section.getName());
            edition.setPageBrowserSections(browserSections);

            List<TemplatePullout> pullouts = new ArrayList<>();
            JSONArray pa = o.optJSONArray("pullouts");
            for (int i = 0; pa != null && i < pa.length(); i++) {
                JSONObject po = pa.getJSONObject(i);
                TemplatePullout pullout = new TemplatePullout();
                pullout.setId(str(po, "guid", "id"));
                pullout.setName(str(po, "name"));
                pullout.setSectionid(str(po, "sectionid", "sectionId"));
                pullout.setThumbnail(str(po, "thumbnail", "image"));
                pullout.setEditionGuid(guid);
                pullouts.add(pullout);
            }
            edition.setTemplatePullouts(pullouts);

            // Obtained through an overridable factory so subclasses can supply their own page
            // parser.
            BasicParser<TemplatePage> pageParser = getPageParser(guid, sections, mEditionRules);
            List<TemplatePage> pages = new ArrayList<>();
            HashMap<String, TemplateArticle> articles = new HashMap<>();
            JSONArray pages_ = o.optJSONArray("pages");
            for (int i = 0; pages_ != null && i < pages_.length(); i++) {
                // The loop index is passed as the position even when earlier entries were skipped,
                // so page positions follow the JSON array order.
                TemplatePage page = pageParser.parse(pages_.get(i), i);
                if (page == null) continue;
                // Each page's publication id is overwritten with the edition's.
                page.setPublicationId(edition.getPublicationId());
                pages.add(page);
                // Articles are keyed by guid, and a later article with the same guid replaces an
                // earlier one.
                for (TemplateArticle a : page.getFullArticles()) articles.put(a.getArticleGuid(), a);
            }
            // Called only after every page and article is collected, so a subclass sees the
            // complete lists when it links pages.
            preparePages(pages, articles);
            edition.setArticleMap(articles);
            edition.setPages(new ArrayList<BaseReaderPage>(pages));
            List<BaseReaderPage> sectionFronts = new ArrayList<>();
            List<BaseReaderPage> articlePages = new ArrayList<>();
            for (TemplatePage page : pages) {
                // Grouping uses the original template name. Pages with any other template name
                // stay in the full page list but join neither group.
                if ("templateSection".equals(page.getOriginalTemplateName())) {
                    // The first section front gets FIRST_EVER and every later one gets SECTION.
                    page.setIsSectionPage(sectionFronts.isEmpty() ? TemplatePage.SECTION_PAGE.FIRST_EVER : TemplatePage.SECTION_PAGE.SECTION);
                    sectionFronts.add(page);
                }
                else if ("templateArticle".equals(page.getOriginalTemplateName())) articlePages.add(page);
            }
            edition.setSectionPages(new PageGroups(sectionFronts));
            edition.setArticles(new PageGroups(articlePages));
            for (TemplateSection section : sectionList) {
                // Pages are added to their section in page order, matched by section id.
                for (TemplatePage page : pages) if (section.getId().equals(page.getSection())) section.getPages().add(page);
            }
            return edition;
        } catch (Exception e) {
            return null;
        }
    }

    /** Hook for subclasses to link pages after parsing. */
    public void preparePages(List<TemplatePage> pages, HashMap<String, TemplateArticle> articles) {
    }

    /**
     * Factory for the page parser that parse uses; subclasses override it to change how pages are
     * read.
     */
    public BasicParser<TemplatePage> getPageParser(String editionGuid, HashMap<String, TemplateSection> sectionsMap, PSConfigEditionRules editionRules) {
        return new TemplatePageParser(editionGuid, sectionsMap, editionRules);
    }
}
