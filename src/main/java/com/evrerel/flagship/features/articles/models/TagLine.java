package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/**
 * Marks the tag line row at the end of an article.
 */
public class TagLine extends ArticleModelItem {
}
