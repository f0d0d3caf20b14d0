/*
 * Content item that pairs a side element of any type with a run of text, plus a view type and a
 * float position; only the view type can change after construction.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

public class FlowableItem extends ArticleModelItem {

    private final Object sideItem;
    private final CharSequence textItem;
    private int viewType;
    private int floatPosition;

    public FlowableItem(Object sideItem, CharSequence textItem, int viewType, int floatPosition) {
        this.sideItem = sideItem;
        this.textItem = textItem;
        this.viewType = viewType;
        this.floatPosition = floatPosition;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public CharSequence getTextItem() {
        return textItem;
    }

    public Object getSideItem() {
        return sideItem;
    }

    /**
     * The text leaves out floatPosition, so two items differing only in float position print the
     * same.
     */
    @Override public String toString() {
        return "FlowableItem{" +
                "sideItem=" + sideItem +
                ", textItem=" + textItem +
                ", viewType=" + viewType +
                '}';
    }

    public int getFloatPosition() {
        return floatPosition;
    }
}
