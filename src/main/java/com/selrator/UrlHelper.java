/*
 * Contract for the search URL and for normalizing deep-linked article URLs against a default site.
 */
package com.selrator;

public interface UrlHelper {
    String getSearchUrl();
    String getNormalizeArticleUrl(String deepLinkArticleUrl, String defaultSite);
}
