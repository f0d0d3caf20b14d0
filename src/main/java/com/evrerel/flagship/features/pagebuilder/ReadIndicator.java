/*
 * Callback told that the article with the given item id was read.
 */
package com.evrerel.flagship.features.pagebuilder;

interface ReadIndicator {
    void readArticle(String itemId);
}
