/*
 * Converts one page JSON object into a TemplatePage with its adverts, puzzles, media objects,
 * hyperlinks and full articles. The page is stored in mResult before its parts are read, so
 * parseArticles, which runs last, adds articles to this same page. Because of that shared field,
 * one instance should parse only one page at a time. Most fields fall back to values derived from
 * the position, and any exception makes the whole page null.
 */
package com.sollario.reader_sdk.component.parser.content.template;

import com.sollario.reader_sdk.component.object.config.PSConfigEditionRules;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.content.template.TemplateSection;
import com.sollario.reader_sdk.component.parser.BasicParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/** Page: {"guid","pnum","templateName","url","thumbnail","section","pdf","hyperlinks":[...],"articles":[article, ...]}. */
public class TemplatePageParser extends BasicParser<TemplatePage> {
    protected final String mEditionGuid;
    /**
     * Sections by id, used only to copy the section's colour onto the page.
     */
    protected final HashMap<String, TemplateSection> mSectionsMap;
    protected final PSConfigEditionRules mEditionRules;
    /**
     * Publication id written to the page; the three-argument constructor leaves it null.
     */
    protected final String mPublicationGuid;

    public TemplatePageParser(String editionGuid, HashMap<String, TemplateSection> sectionsMap, PSConfigEditionRules editionRules) {
        this(editionGuid, sectionsMap, editionRules, null);
    }

    public TemplatePageParser(String editionGuid, HashMap<String, TemplateSection> sectionsMap, PSConfigEditionRules editionRules, String publicationGuid) {
        mEditionGuid = editionGuid;
        mSectionsMap = sectionsMap;
        mEditionRules = editionRules;
        mPublicationGuid = publicationGuid;
    }

    /** Reads the page's articles into the page being parsed (mResult). */
    protected void parseArticles(JSONArray articles, java.util.List<com.sollario.reader_sdk.component.object.content.template.TemplatePuzzle> puzzles) {
        // Returns early when no page is being parsed, so articles are never added to anything
        // else.
        if (!(mResult instanceof TemplatePage)) return;
        TemplateArticleParser articleParser = new TemplateArticleParser(mEditionGuid);
        for (int i = 0; articles != null && i < articles.length(); i++) {
            try {
                // TemplateArticleParser returns null on a bad article, so one bad entry only drops
                // that article. The catch handles a failure from reading the array itself.
                TemplateArticle a = articleParser.parse(articles.get(i), i);
                if (a != null) mResult.getFullArticles().add(a);
            } catch (org.json.JSONException ignored) {
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public TemplatePage parse(Object input, int position) {
        try {
            JSONObject o = asObject(input);
            TemplatePage page = new TemplatePage(TemplateEditionParser.str(o, "guid", "id", "pageId"));
            // Must happen before parseArticles, which reads the page from mResult.
            mResult = page;
            page.setPageId(page.getId());
            page.setEditionGuid(mEditionGuid);
            page.setPublicationId(mPublicationGuid);
            page.setLevel(TemplateEditionParser.str(o, "level"));
            page.setAdvertType(TemplateEditionParser.str(o, "advertType"));
            // Reads "page0" first, then "isPage0", then false.
            page.setPage0(o.optBoolean("page0", o.optBoolean("isPage0", false)));
            // Without "orderBy" the page sorts by its position in the pages array.
            page.setOrderBy(o.optInt("orderBy", position));
            JSONArray adverts = o.optJSONArray("adverts");
            for (int i = 0; adverts != null && i < adverts.length(); i++) {
                com.sollario.reader_sdk.component.object.content.template.TemplateAdvert advert =
                        com.sollario.reader_sdk.component.object.content.template.TemplateAdvert.fromJson(adverts.optJSONObject(i));
                // Adverts that fromJson returns as null are skipped.
                if (advert != null) page.getAdverts().add(advert);
            }
            JSONArray puzzles = o.optJSONArray("puzzles");
            for (int i = 0; puzzles != null && i < puzzles.length(); i++) {
                JSONObject po = puzzles.optJSONObject(i);
                if (po == null) continue;
                com.sollario.reader_sdk.component.object.content.template.TemplatePuzzle puzzle =
                        new com.sollario.reader_sdk.component.object.content.template.TemplatePuzzle();
                puzzle.setId(TemplateEditionParser.str(po, "id", "guid"));
                puzzle.setName(TemplateEditionParser.str(po, "title", "name"));
                puzzle.setUrl(TemplateEditionParser.str(po, "url"));
                puzzle.setPuzzleType(TemplateEditionParser.str(po, "type", "puzzleType"));
                puzzle.setEditionGuid(mEditionGuid);
                page.getPuzzles().add(puzzle);
            }
            JSONArray media = o.optJSONArray("mediaObject");
            // Media objects are read only when a parser manager is available. Going through the
            // manager means a failure is reported and returns null instead of aborting the page.
            if (media != null && mParserManager != null) {
                Object parsed = mParserManager.parse(mParserManager.getMediaObjectsParser(), media, null);
                // The result is stored only if it is a List; a null result leaves the media
                // objects unset.
                if (parsed instanceof java.util.List) page.setMediaObjects((java.util.List<com.sollario.reader_sdk.component.object.content.MediaObject>) parsed);
            }
            // The page number is one-based: it comes from "pnum", then "pageNum", then position +
            // 1, so position 0 gives page 1.
            page.setPageNum(o.optInt("pnum", o.optInt("pageNum", position + 1)));
            // The index stays the zero-based position, independent of the page number.
            page.setIndex(position);
            page.setTemplateName(TemplateEditionParser.str(o, "templateName", "template"));
            // Keeps a copy of the JSON template name; the edition parser groups pages by this
            // copy.
            page.setOriginalTemplateName(page.getTemplateName());
            page.setUrl(o.optString("url", ""));
            page.setThumbnailUrl(TemplateEditionParser.str(o, "thumbnail", "thumbnailUrl"));
            page.setSection(TemplateEditionParser.str(o, "section", "sectionId"));
            // Without "displayName" the page shows its page number as text, for example "1".
            page.setDisplayName(o.optString("displayName", String.valueOf(page.getPageNum())));
            page.setPageType(o.optString("pageType", "template"));
            // The colour is copied only when the page names a section that exists in the map.
            if (page.getSection() != null && mSectionsMap != null && mSectionsMap.get(page.getSection()) != null) {
                page.setSectionColour(mSectionsMap.get(page.getSection()).getColour());
            }
            JSONArray links = o.optJSONArray("hyperlinks");
            for (int i = 0; links != null && i < links.length(); i++) page.getHyperlinks().add(links.getString(i));
            parseArticles(o.optJSONArray("articles"), page.getPuzzles());
            return page;
        } catch (Exception e) {
            return null;
        }
    }
}
