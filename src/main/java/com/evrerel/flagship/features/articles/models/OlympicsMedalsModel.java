/*
 * Content item for a medal table: a title, link text and URL, and an array of country rows that is
 * stored and returned as the same array, never copied.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.json.CountryMedalItem;

public class OlympicsMedalsModel extends ArticleModelItem {
    private String title;
    private String link;
    private String linkURL;
    private CountryMedalItem[] data;

    // getters
    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getLinkURL() {
        return linkURL;
    }

    /**
     * Callers who change the returned array change the model's data; it is null until setData
     * runs.
     */
    public CountryMedalItem[] getData() {
        return data;
    }


    // setters
    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkURL(String linkURL) {
        this.linkURL = linkURL;
    }

    public void setData(CountryMedalItem[] data) {
        this.data = data;
    }
}
