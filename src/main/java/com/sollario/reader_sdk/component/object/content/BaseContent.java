/*
 * Base record for content: identity fields, a storage directory, name, hash, raw JSON,
 * modification time, a loaded content object and downloaded and bookmarked flags. mergeWith fills
 * this object's gaps from another copy. equals and hashCode use only id, url and lastModified, so
 * two copies with those three fields equal count as the same content even if their other fields
 * differ.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.Objects;

public class BaseContent implements IContent {
    protected String id;
    protected String url;
    protected String key;
    protected String contentDir;
    protected String name;
    protected String hash;
    protected String json;
    protected long lastModified;
    protected String lastModifiedString;
    protected Object content;
    protected boolean isDownloaded;
    protected boolean isBookmarked;

    public boolean isDownloaded() { return isDownloaded; }
    public void setDownloaded(boolean v) { this.isDownloaded = v; }
    /**
     * Both setters write the same flag, and the same holds for setBookmarked and setIsBookmarked.
     */
    public void setIsDownloaded(boolean v) { this.isDownloaded = v; }
    public boolean isBookmarked() { return isBookmarked; }
    public void setBookmarked(boolean v) { this.isBookmarked = v; }
    public void setIsBookmarked(boolean v) { this.isBookmarked = v; }
    public String getId() { return id; }
    public void setId(String v) { this.id = v; }
    public String getUrl() { return url; }
    public void setUrl(String v) { this.url = v; }
    public String getKey() { return key; }
    public void setKey(String v) { this.key = v; }
    public String getContentDir() { return contentDir; }
    public void setContentDir(String v) { this.contentDir = v; }
    public String getName() { return name; }
    public void setName(String v) { this.name = v; }
    public String getHash() { return hash; }
    public void setHash(String v) { this.hash = v; }
    public String getJson() { return json; }
    public void setJson(String v) { this.json = v; }
    public long getLastModified() { return lastModified; }
    public void setLastModified(long v) { this.lastModified = v; }
    public String getLastModifiedString() { return lastModifiedString; }
    public void setLastModifiedString(String v) { this.lastModifiedString = v; }
    public Object getContent() { return content; }
    public void setContent(Object v) { this.content = v; }
    public BaseContent() {
    }

    public BaseContent(String id) {
        this.id = id;
    }

    /**
     * Returns the raw name. BaseReaderPage overrides this with its own displayName field.
     */
    public String getDisplayName() {
        return name;
    }

    /**
     * True once any content object has been set, regardless of its type.
     */
    public boolean hasContent() {
        return content != null;
    }

    /** Fills the fields this object lacks from another copy of the same content. */
    public void mergeWith(BaseContent other) {
        // Values this object already has always win; only null fields, or a lastModified of 0,
        // take the other's value. For example, with url null here and "a" there, url becomes "a",
        // while a name "x" here stays "x" even if the other's name is "y". The id, the
        // lastModifiedString and both flags are never merged.
        if (other == null) return;
        if (url == null) url = other.url;
        if (key == null) key = other.key;
        if (contentDir == null) contentDir = other.contentDir;
        if (name == null) name = other.name;
        if (hash == null) hash = other.hash;
        if (json == null) json = other.json;
        if (content == null) content = other.content;
        if (lastModified == 0) lastModified = other.lastModified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a BaseReaderPage never equals a plain BaseContent, even when
        // their id, url and lastModified match.
        if (o == null || getClass() != o.getClass()) return false;
        BaseContent that = (BaseContent) o;
        // For example, two objects with id "7", the same url and lastModified 100 are equal even
        // if their names or hashes differ. Changing any of these three fields on an object already
        // stored in a HashSet or HashMap stops it from being found there.
        return Objects.equals(id, that.id) && Objects.equals(url, that.url) && lastModified == that.lastModified;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so objects that are equal always have the
        // same hash.
        return Objects.hash(id, url, lastModified);
    }

}
