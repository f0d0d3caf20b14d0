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
    protected final HashMap<String, TemplateSection> mSectionsMap;
    protected final PSConfigEditionRules mEditionRules;

    public TemplatePageParser(String editionGuid, HashMap<String, TemplateSection> sectionsMap, PSConfigEditionRules editionRules) {
        mEditionGuid = editionGuid;
        mSectionsMap = sectionsMap;
        mEditionRules = editionRules;
    }

    @Override
    public TemplatePage parse(Object input, int position) {
        try {
            JSONObject o = asObject(input);
            TemplatePage page = new TemplatePage(TemplateEditionParser.str(o, "guid", "id", "pageId"));
            page.setPageId(page.getId());
            page.setEditionGuid(mEditionGuid);
            page.setPageNum(o.optInt("pnum", o.optInt("pageNum", position + 1)));
            page.setIndex(position);
            page.setTemplateName(TemplateEditionParser.str(o, "templateName", "template"));
            page.setOriginalTemplateName(page.getTemplateName());
            page.setUrl(o.optString("url", ""));
            page.setThumbnailUrl(TemplateEditionParser.str(o, "thumbnail", "thumbnailUrl"));
            page.setSection(TemplateEditionParser.str(o, "section", "sectionId"));
            page.setDisplayName(o.optString("displayName", String.valueOf(page.getPageNum())));
            page.setPageType(o.optString("pageType", "template"));
            if (page.getSection() != null && mSectionsMap != null && mSectionsMap.get(page.getSection()) != null) {
                page.setSectionColour(mSectionsMap.get(page.getSection()).getColour());
            }
            JSONArray links = o.optJSONArray("hyperlinks");
            for (int i = 0; links != null && i < links.length(); i++) page.getHyperlinks().add(links.getString(i));
            JSONArray articles = o.optJSONArray("articles");
            TemplateArticleParser articleParser = new TemplateArticleParser(mEditionGuid);
            for (int i = 0; articles != null && i < articles.length(); i++) {
                TemplateArticle a = articleParser.parse(articles.get(i), i);
                if (a != null) page.getFullArticles().add(a);
            }
            return page;
        } catch (Exception e) {
            return null;
        }
    }
}
