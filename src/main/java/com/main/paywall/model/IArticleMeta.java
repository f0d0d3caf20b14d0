/*
 * Read-only article view: an id and an access string.
 */
package com.main.paywall.model;

public interface IArticleMeta {
    String getId();

    String getAccess();
}
