package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/**
 * Marks the gap row placed after an opened gallery.
 */
public class StoryGapItem extends ArticleModelItem {
}
