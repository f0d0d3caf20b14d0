/*
 * Article row holding the author's bio text as a plain string, stored without checks.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class AuthorInfoModel extends ArticleModelItem {
    private String bio;

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }
}
