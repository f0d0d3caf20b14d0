/*
 * Content item for a podcast episode, with public string fields, a long time value and no
 * accessors.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class PodcastModel extends ArticleModelItem {

    public String podcastEpisode;
    public String mediaId;
    public String podcastName;
    public String podcastImageUrl;
    public String podtracUrl;

    public long time;
}
