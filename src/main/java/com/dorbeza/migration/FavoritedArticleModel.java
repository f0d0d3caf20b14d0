package com.dorbeza.migration;

/**
 * One entry of the legacy favorites JSON file.
 */
public class FavoritedArticleModel {
    String contentUrl;
}
