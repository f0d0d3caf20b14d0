/*
 * Turns a gallery JSON object into an ImageGallery with its id, title, start index and image list.
 * Each image's fields are read with TemplateEditionParser.str, which takes the first alternative
 * key that is present and not null. The image array may be named "images" or "items". Entries that
 * are not objects are skipped, and a gallery without images is still returned.
 */
package com.sollario.reader_sdk.component.parser.content;

import com.sollario.reader_sdk.component.object.content.gallery.ImageGallery;
import com.sollario.reader_sdk.component.object.content.template.TemplateImage;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser;

import org.json.JSONArray;
import org.json.JSONObject;

/** An image gallery feed: {"id","title","startIndex","images":[{"image"|"url","imageSmall","caption","copyright"}]}. */
public class ImageGalleryParser extends BasicParser<ImageGallery> {

    @Override
    public ImageGallery parse(Object input, int position) {
        try {
            JSONObject o = asObject(input);
            // A null input gives a null gallery.
            if (o == null) return null;
            ImageGallery gallery = new ImageGallery();
            gallery.setId(o.optString("id", null));
            gallery.setTitle(o.optString("title", null));
            gallery.setStartIndex(o.optInt("startIndex", 0));
            JSONArray images = o.optJSONArray("images");
            // "items" is tried only when "images" is missing or is not an array.
            if (images == null) images = o.optJSONArray("items");
            // With no usable array the loop runs zero times and the gallery keeps an empty image
            // list.
            for (int i = 0; images != null && i < images.length(); i++) {
                JSONObject io = images.optJSONObject(i);
                // Non-object entries are skipped without failing the gallery.
                if (io == null) continue;
                TemplateImage image = new TemplateImage();
                image.setImage(TemplateEditionParser.str(io, "image", "url"));
                image.setImageSmall(TemplateEditionParser.str(io, "imageSmall", "thumbnail"));
                image.setImageCaption(TemplateEditionParser.str(io, "caption", "imageCaption"));
                image.setImageCopyright(TemplateEditionParser.str(io, "copyright", "imageCopyright"));
                gallery.getImages().add(image);
            }
            return gallery;
        } catch (Exception e) {
            return null;
        }
    }
}
