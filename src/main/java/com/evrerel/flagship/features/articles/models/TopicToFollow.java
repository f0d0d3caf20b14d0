package com.evrerel.flagship.features.articles.models;

/**
 * A Your News topic an article belongs to; selected when the user follows it.
 */
public class TopicToFollow {
    private final String name;
    private final boolean selected;
    private final String id;

    public TopicToFollow(String name, boolean selected, String id) {
        this.name = name;
        this.selected = selected;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getId() {
        return id;
    }
}
