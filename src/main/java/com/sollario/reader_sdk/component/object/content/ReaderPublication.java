/*
 * A publication with its id, name and cover image, and the list of its editions.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.List;
import java.util.ArrayList;

public class ReaderPublication extends BaseContent {
    protected String publicationId;
    protected String publicationName;
    protected String image;
    /**
     * Starts empty. setEditions keeps the list passed in, and if that is null getEditionCount
     * reports 0.
     */
    protected List<ReaderEdition> editions = new ArrayList<>();

    public String getPublicationId() { return publicationId; }
    public void setPublicationId(String v) { this.publicationId = v; }
    public String getPublicationName() { return publicationName; }
    public void setPublicationName(String v) { this.publicationName = v; }
    public String getImage() { return image; }
    public void setImage(String v) { this.image = v; }
    public List<ReaderEdition> getEditions() { return editions; }
    public void setEditions(List<ReaderEdition> v) { this.editions = v; }
    public int getEditionCount() { return editions != null ? editions.size() : 0; }

}
