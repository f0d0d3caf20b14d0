/*
 * A network error that carries the article content URL it concerns, fixed at construction.
 */
package com.evrerel.flagship.features.articles;

import com.lorvalor.android.volley.VolleyError;

public class Article415Error extends VolleyError {
    private final String contentUrl;

    public Article415Error(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
