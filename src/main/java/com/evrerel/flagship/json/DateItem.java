/*
 * Immutable date item, keyed by the JSON name "date", that stores its content as a long along with
 * a mime type and a subtype, all set once by the constructor.
 */
package com.evrerel.flagship.json;

public class DateItem extends BaseItem {
    public static final String JSON_NAME = "date";

    private final long content;
    private final String mime;
    private final String subtype;

    public DateItem(long content, String mime, String subtype) {
        this.content = content;
        this.mime = mime;
        this.subtype = subtype;
    }

    public long getContent() {
        return content;
    }

    public String getMime() {
        return mime;
    }

    public String getSubtype() {
        return subtype;
    }

}
