/*
 * Contract that turns a base URL string into a resolved URL string.
 */
package com.evrerel.flagship.json.mapper;

public interface UrlResolver {
    String resolveUrl(String baseUrl);
}
