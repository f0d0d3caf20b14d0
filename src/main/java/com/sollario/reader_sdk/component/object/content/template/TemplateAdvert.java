/*
 * An advert made of a type string and, for each orientation name, a Content holding the content
 * url, the click url and named remote configs. fromJson builds the whole tree from a JSONObject
 * and copies each orientation and each remote config under its own JSON key. Entries that are not
 * JSON objects are skipped, and a missing string becomes null. The nested classes only hold data.
 */
package com.sollario.reader_sdk.component.object.content.template;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** An advert placed on a template page: its type (pdf, jpeg, advert_html ...) and its content per orientation. */
public class TemplateAdvert implements java.io.Serializable {

    /** Where a remote copy of the content lives, e.g. "s3": its masked domain and key. */
    public static class RemoteConfig implements java.io.Serializable {
        protected String maskedDomain;
        protected String key;

        public String getMaskedDomain() { return maskedDomain; }
        public void setMaskedDomain(String v) { this.maskedDomain = v; }
        public String getKey() { return key; }
        public void setKey(String v) { this.key = v; }
    }

    /** The advert for one orientation: its content url, click url and remote copies. */
    public static class Content implements java.io.Serializable {
        protected String contentUrl;
        protected String url;
        /**
         * Keyed by remote name, such as "s3". It starts empty so that fromJson can put entries
         * into it directly.
         */
        protected HashMap<String, RemoteConfig> remoteConfigs = new HashMap<>();

        public String getContentUrl() { return contentUrl; }
        public void setContentUrl(String v) { this.contentUrl = v; }
        public String getUrl() { return url; }
        public void setUrl(String v) { this.url = v; }
        public HashMap<String, RemoteConfig> getRemoteConfigs() { return remoteConfigs; }
        public void setRemoteConfigs(HashMap<String, RemoteConfig> v) { this.remoteConfigs = v; }
    }

    protected String type;
    /**
     * Keyed by orientation name as it appears in the JSON, such as "portrait" or "landscape". It
     * stays empty when the JSON has no orientations.
     */
    protected HashMap<String, Content> orientation = new HashMap<>();

    public String getType() { return type; }
    public void setType(String v) { this.type = v; }
    public HashMap<String, Content> getOrientation() { return orientation; }
    public void setOrientation(HashMap<String, Content> v) { this.orientation = v; }

    /** {"type","orientation":{"portrait":{"contentUrl","url","remoteConfigs":{"s3":{"maskedDomain","key"}}},"landscape":{...}}}. */
    public static TemplateAdvert fromJson(JSONObject o) {
        // A null input gives a null advert rather than an empty one.
        if (o == null) return null;
        TemplateAdvert advert = new TemplateAdvert();
        advert.type = o.optString("type", null);
        JSONObject orientations = o.optJSONObject("orientation");
        // A missing or non-object "orientation" leaves the map empty. The null-iterator check lets
        // one loop cover both cases without a separate branch.
        for (Iterator<String> keys = orientations != null ? orientations.keys() : null; keys != null && keys.hasNext(); ) {
            String name = keys.next();
            JSONObject co = orientations.optJSONObject(name);
            // An orientation entry that is not an object is dropped rather than failing the whole
            // parse.
            if (co == null) continue;
            Content content = new Content();
            content.contentUrl = co.optString("contentUrl", null);
            content.url = co.optString("url", null);
            JSONObject remotes = co.optJSONObject("remoteConfigs");
            // The same pattern applies one level down, so an absent "remoteConfigs" leaves that
            // Content with an empty map.
            for (Iterator<String> rk = remotes != null ? remotes.keys() : null; rk != null && rk.hasNext(); ) {
                String remoteName = rk.next();
                JSONObject ro = remotes.optJSONObject(remoteName);
                // A remote entry that is not an object is skipped in the same way.
                if (ro == null) continue;
                RemoteConfig remote = new RemoteConfig();
                remote.maskedDomain = ro.optString("maskedDomain", null);
                remote.key = ro.optString("key", null);
                content.remoteConfigs.put(remoteName, remote);
            }
            // The Content is stored only after its remote configs are filled. For example,
            // {"portrait":{"contentUrl":"a"}} gives one entry, "portrait", with contentUrl "a", a
            // null url and no remote configs.
            advert.orientation.put(name, content);
        }
        return advert;
    }
}
