/*
 * Maps any item object to a long identifier.
 */
package com.evrerel.flagship.features.articles.recycler;

public interface ItemIdGenerator {

    long getItemId(Object obj);

}
