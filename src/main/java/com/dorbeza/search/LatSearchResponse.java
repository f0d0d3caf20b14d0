/*
 * Gson target for the search reply: paging metadata plus a list of items, each adapting nested
 * JSON objects to the SearchResultItem getters. Most getters walk their nested object and return
 * null when a level is missing. The URL instead falls back to canonical_url, the date to the
 * current time, and the system id and access level are fixed empty strings. The item URL is chosen
 * with a static search id, read from the app config when the class is initialized.
 */
package com.dorbeza.search;

import com.google.gson.annotations.SerializedName;
import com.dorbeza.LatApp;
import com.evrerel.flagship.content.search.SearchResultItem;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class LatSearchResponse {
    public Metadata metadata;
    public List<LatSearchResultItem> data;
    /**
     * Read once at class initialization, so a later change to the search id in the config is not
     * seen here. getUrl uses it as the key into websites.
     */
    public static String id = LatApp.instance.getConfigManager().getAppConfig().getSearchId();


    public static class Metadata {
        @SerializedName("total_hits")
        public int total;

        @SerializedName("per_page")
        public int perPage;

        public int page;
    }

    /**
     * Small holders shaped like nested JSON objects, whose fields Gson fills by name.
     */
    private static class BasicContainer {
        String basic;
    }

    private static class Author {
        String name;
    }

    private static class Image {
        String url;
    }

    private static class Credits {
        Author[] by;
    }

    private static class Promo {
        Image basic;
    }


    public static class LatSearchResultItem implements SearchResultItem {
        @SerializedName("headlines")
        private BasicContainer headlines;

        @SerializedName("description")
        private BasicContainer description;

        @SerializedName("credits")
        private Credits credits;

        @SerializedName("promo_items")
        private Promo promo;

        @SerializedName("canonical_url")
        private String canonicalUrl;

        /**
         * Gson turns nested objects inside a Map of String to Object into maps, which the casts in
         * getUrl rely on.
         */
        @SerializedName("websites")
        private Map<String, Object> websites;

        @SerializedName("type")
        private String type;

        @SerializedName("display_date")
        private Date displayDate;

        @Override
        public String getSystemId() {
            // This reply carries no system id, so every item returns an empty string.
            return "";
        }

        @Override
        public String getContentType() {
            return type;
        }

        @Override
        public String getThumbUrl() {
            if (promo != null && promo.basic != null) {
                return promo.basic.url;
            }
            return null;
        }

        @Override
        public String getHeadline() {
            if (headlines != null) {
                return headlines.basic;
            }
            return null;
        }

        @Override
        public String getWebHeadline() {
            // The web headline is the same as the headline.
            return getHeadline();
        }

        @Override
        public String getUrl() {
            // Prefers websites[id].website_url when it is present and non-empty, otherwise
            // canonical_url. For example, an entry whose website_url is an empty string falls back
            // to canonical_url, as does a missing or empty entry.
            if (websites != null && websites.size() > 0) {
                Map webSiteBrandedMap = (Map) websites.get(id);
                if (webSiteBrandedMap != null && webSiteBrandedMap.size() > 0) {
                    String url = (String) webSiteBrandedMap.get("website_url");
                    return url != null && !url.isEmpty() ? url : canonicalUrl;
                } else {
                    return canonicalUrl;
                }
            } else {
                return canonicalUrl;
            }
        }

        @Override
        public String getByLine() {
            if (credits != null && credits.by != null) {
                // One author returns that name as is, even if it is null. Several authors are
                // joined with a comma and space, skipping null names, so A, null, B gives "A, B".
                // An empty array gives null.
                if (credits.by.length == 1) {
                    return credits.by[0].name;
                } else if (credits.by.length > 1) {
                    StringBuilder byLineBuilder = new StringBuilder();
                    for (int i = 0; i < credits.by.length; ++i) {
                        String name = credits.by[i].name;
                        if (name == null) {
                            continue;
                        }
                        if (byLineBuilder.length() > 0) {
                            byLineBuilder.append(", ");
                        }
                        byLineBuilder.append(name);
                    }
                    return byLineBuilder.toString();
                }
            }
            return null;
        }

        @Override
        public String getBlurb() {
            if (description != null) {
                return description.basic;
            }
            return null;
        }

        @Override
        public Long getDisplayDateTime() {
            if (displayDate != null) {
                return displayDate.getTime();
            }
            // An item with no display_date reports the time of this call.
            return System.currentTimeMillis();
        }

        @Override
        public String getAccessLevel() {
            // The access level is not in this reply, so every item returns an empty string.
            return "";
        }

        @Override
        public String getUrl(String s) {
            // Ignores its argument and returns the same value as getUrl().
            return getUrl();
        }
    }
}
