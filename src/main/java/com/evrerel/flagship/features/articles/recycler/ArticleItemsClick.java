/*
 * Callbacks the article list calls when the reader interacts with article content: links, web
 * views, media, videos and topics to follow. Most calls hand control to the host, while
 * getTopicStatus asks it for a topic's current follow state.
 */
package com.evrerel.flagship.features.articles.recycler;

import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.PlayableMediaItem;
import com.evrerel.flagship.features.articles.models.TopicToFollow;

/**
 * What the host does when the user taps something inside an article.
 */
public interface ArticleItemsClick {

    void onLinkClick(String url);

    void onWebviewStart(String url);

    void onMediaClicked(MediaItem mediaItem);

    void onVideoClicked(PlayableMediaItem item, int position);

    TopicToFollow getTopicStatus(String directory);

    void onFollowTopic(String topicId, String topicName);
}
