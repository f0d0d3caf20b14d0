/*
 * Holds up to three crops of one image, each a full-size and a small url, and builds them from
 * JSON. fromJson reads each ratio under either of two keys and turns each entry object into a Crop
 * through crop. TemplateImage and TemplateVideo each keep one of these.
 */
package com.sollario.reader_sdk.component.object.content.template;

/** The cropped versions of an image or video still: square (1:1), portrait (2:3) and landscape (3:2). */
public class TemplateCrops implements java.io.Serializable {

    /** One crop: its full size and small image urls. */
    public static class Crop implements java.io.Serializable {
        protected String url;
        protected String urlSmall;

        public Crop() {
        }

        public Crop(String url, String urlSmall) {
            this.url = url;
            this.urlSmall = urlSmall;
        }

        public String getUrl() { return url; }
        public void setUrl(String v) { this.url = v; }
        public String getUrlSmall() { return urlSmall; }
        public void setUrlSmall(String v) { this.urlSmall = v; }
    }

    protected Crop crop11;
    protected Crop crop23;
    protected Crop crop32;

    public Crop getCrop11() { return crop11; }
    public void setCrop11(Crop v) { this.crop11 = v; }
    public Crop getCrop23() { return crop23; }
    public void setCrop23(Crop v) { this.crop23 = v; }
    public Crop getCrop32() { return crop32; }
    public void setCrop32(Crop v) { this.crop32 = v; }

    /** Reads {"1:1"|"crop11":{"url","urlSmall"}, "2:3"|"crop23":..., "3:2"|"crop32":...}; null when none are given. */
    public static TemplateCrops fromJson(org.json.JSONObject o) {
        // A null object gives null, the same result as an object with no crop entries.
        if (o == null) return null;
        TemplateCrops crops = new TemplateCrops();
        // The named key wins over the ratio key: {"crop11":{"url":"a"},"1:1":{"url":"b"}} yields
        // url "a", and "1:1" is read only when "crop11" is absent or not an object.
        crops.crop11 = crop(o.optJSONObject("crop11") != null ? o.optJSONObject("crop11") : o.optJSONObject("1:1"));
        crops.crop23 = crop(o.optJSONObject("crop23") != null ? o.optJSONObject("crop23") : o.optJSONObject("2:3"));
        crops.crop32 = crop(o.optJSONObject("crop32") != null ? o.optJSONObject("crop32") : o.optJSONObject("3:2"));
        // Returns null rather than an empty holder, so a non-null TemplateCrops always has at
        // least one crop; {"other":{}} gives null.
        return crops.crop11 == null && crops.crop23 == null && crops.crop32 == null ? null : crops;
    }

    protected static Crop crop(org.json.JSONObject o) {
        // An entry that exists but has no "url" or "urlSmall" still yields a Crop, with null in
        // the missing fields, and so counts as present in fromJson.
        return o == null ? null : new Crop(o.optString("url", null), o.optString("urlSmall", null));
    }
}
