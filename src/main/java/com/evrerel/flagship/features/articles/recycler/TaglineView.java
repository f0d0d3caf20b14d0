/*
 * A tagline view that can switch its night mode on or off.
 */
package com.evrerel.flagship.features.articles.recycler;

public interface TaglineView {
    void setNightMode(boolean nightMode);
}
