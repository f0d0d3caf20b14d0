/*
 * Turns one article JSON object into a TemplateArticle, reading each text field from the first of
 * its alternative keys that holds a value. The article is tagged with the edition guid given to
 * the constructor. It collects images, marking the first as the lead asset, and collects videos,
 * each with optional crops. Any failure, including a non-object entry in either array, makes the
 * whole article null.
 */
package com.sollario.reader_sdk.component.parser.content.template;

import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.content.template.TemplateImage;
import com.sollario.reader_sdk.component.object.content.template.TemplateVideo;
import com.sollario.reader_sdk.component.parser.BasicParser;

import org.json.JSONArray;
import org.json.JSONObject;

/** Article: {"guid","headline","subHeadline","byline","body","section","shareLink","images":[{"image","imageSmall","caption","copyright"}],"videos":[...]}. */
public class TemplateArticleParser extends BasicParser<TemplateArticle> {
    /**
     * Copied onto every article this parser builds, so articles can be traced back to their
     * edition.
     */
    protected final String mEditionGuid;

    public TemplateArticleParser(String editionGuid) {
        mEditionGuid = editionGuid;
    }

    @Override
    public TemplateArticle parse(Object input, int position) {
        try {
            JSONObject o = asObject(input);
            // The article id is taken from "guid", then "articleGuid", then "id"; if none is
            // present it is null.
            TemplateArticle a = new TemplateArticle(TemplateEditionParser.str(o, "guid", "articleGuid", "id"));
            a.setEditionGuid(mEditionGuid);
            a.setHeadline(TemplateEditionParser.str(o, "headline", "title"));
            a.setShortHeadline(TemplateEditionParser.str(o, "shortHeadline"));
            a.setSubHeadline(TemplateEditionParser.str(o, "subHeadline", "subheadline"));
            a.setByline(TemplateEditionParser.str(o, "byline"));
            a.setAuthor(TemplateEditionParser.str(o, "author"));
            a.setBody(TemplateEditionParser.str(o, "body", "text"));
            a.setDescription(TemplateEditionParser.str(o, "description"));
            a.setSectionName(TemplateEditionParser.str(o, "section", "sectionName"));
            a.setShareLink(TemplateEditionParser.str(o, "shareLink"));
            a.setPublishDatetime(TemplateEditionParser.str(o, "publishDatetime", "date"));
            JSONArray images = o.optJSONArray("images");
            for (int i = 0; images != null && i < images.length(); i++) {
                // getJSONObject throws on an entry that is not an object, and the catch below
                // turns that into a null article.
                JSONObject io = images.getJSONObject(i);
                TemplateImage img = new TemplateImage();
                img.setImage(TemplateEditionParser.str(io, "image", "url"));
                img.setImageSmall(TemplateEditionParser.str(io, "imageSmall"));
                img.setImageCaption(TemplateEditionParser.str(io, "caption", "imageCaption"));
                img.setImageCopyright(TemplateEditionParser.str(io, "copyright", "imageCopyright"));
                // Only the image at index 0 is flagged as the lead asset.
                img.setIsLeadAsset(i == 0);
                // Crops are read from the optional "crops" object; fromJson receives null when it
                // is absent.
                img.setCrops(com.sollario.reader_sdk.component.object.content.template.TemplateCrops.fromJson(io.optJSONObject("crops")));
                a.getImages().add(img);
            }
            // The lead asset is set only when at least one image was parsed; otherwise it stays
            // unset.
            if (!a.getImages().isEmpty()) a.setLeadAsset(a.getImages().get(0));
            JSONArray videos = o.optJSONArray("videos");
            for (int i = 0; videos != null && i < videos.length(); i++) {
                JSONObject vo = videos.getJSONObject(i);
                TemplateVideo v = new TemplateVideo();
                // The video id is read from "videoId", falling back to "id".
                v.setVideoId(TemplateEditionParser.str(vo, "videoId", "id"));
                v.setVideoImageUrl(TemplateEditionParser.str(vo, "image", "videoImageUrl"));
                v.setVideoCaption(TemplateEditionParser.str(vo, "caption"));
                v.setCrops(com.sollario.reader_sdk.component.object.content.template.TemplateCrops.fromJson(vo.optJSONObject("crops")));
                a.getVideos().add(v);
            }
            return a;
        } catch (Exception e) {
            return null;
        }
    }
}
