/*
 * A positioned media link on a page, made of a page number, an edition, a rectangle (x, y, width,
 * height), a target, a type and a title. fromString builds one from a JSON string and reads
 * fallback keys when the main ones are absent. When the text is not valid JSON, the whole string
 * is kept as the target.
 */
package com.sollario.reader_sdk.component.object.content;


public class MediaObject extends BaseContent {
    protected int pageNumber;
    protected String editionGuid;
    protected double x;
    protected double y;
    protected double width;
    protected double height;
    protected String target;
    protected String mediaType;
    protected String title;

    public int getPageNumber() { return pageNumber; }
    public void setPageNumber(int v) { this.pageNumber = v; }
    public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String v) { this.editionGuid = v; }
    public double getX() { return x; }
    public void setX(double v) { this.x = v; }
    public double getY() { return y; }
    public void setY(double v) { this.y = v; }
    public double getWidth() { return width; }
    public void setWidth(double v) { this.width = v; }
    public double getHeight() { return height; }
    public void setHeight(double v) { this.height = v; }
    public String getTarget() { return target; }
    public void setTarget(String v) { this.target = v; }
    public String getMediaType() { return mediaType; }
    public void setMediaType(String v) { this.mediaType = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { this.title = v; }


    /** A media object from the JSON a page link carries: {"target","mediaType","title","pageNumber","editionGuid","x","y","width","height"}. */
    public static MediaObject fromString(String json) {
        MediaObject media = new MediaObject();
        try {
            org.json.JSONObject o = new org.json.JSONObject(json);
            media.setId(o.optString("id", null));
            // Falls back to "url" when "target" is missing, and to null when both are missing.
            // mediaType falls back to "type" in the same way.
            media.setTarget(o.optString("target", o.optString("url", null)));
            media.setMediaType(o.optString("mediaType", o.optString("type", null)));
            media.setTitle(o.optString("title", null));
            // "pnum" is read only when "pageNumber" is absent. With neither key the page number
            // stays 0, as do any missing coordinates below.
            media.setPageNumber(o.optInt("pageNumber", o.optInt("pnum", 0)));
            media.setEditionGuid(o.optString("editionGuid", null));
            media.setX(o.optDouble("x", 0));
            media.setY(o.optDouble("y", 0));
            media.setWidth(o.optDouble("width", 0));
            media.setHeight(o.optDouble("height", 0));
        } catch (org.json.JSONException e) {
            // A parse failure is not rethrown. A plain link such as a bare url becomes the target,
            // and every other field keeps its default of null or 0.
            media.setTarget(json);
        }
        return media;
    }
}
