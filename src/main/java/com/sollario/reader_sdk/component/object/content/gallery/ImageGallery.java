/*
 * A titled list of TemplateImage items together with the index to open at.
 */
package com.sollario.reader_sdk.component.object.content.gallery;

import java.util.List;
import java.util.ArrayList;
import com.sollario.reader_sdk.component.object.content.template.TemplateImage;

public class ImageGallery extends com.sollario.reader_sdk.component.object.content.BaseContent {
    protected String title;
    /**
     * Defaults to 0 and is not checked against the size of the list.
     */
    protected int startIndex;
    protected List<TemplateImage> images = new ArrayList<>();

    public String getTitle() { return title; }
    public void setTitle(String v) { this.title = v; }
    public int getStartIndex() { return startIndex; }
    public void setStartIndex(int v) { this.startIndex = v; }
    public List<TemplateImage> getImages() { return images; }
    public void setImages(List<TemplateImage> v) { this.images = v; }
    /**
     * Counts the images, and reports 0 when setImages was given null.
     */
    public int getGallerySize() { return images != null ? images.size() : 0; }

}
