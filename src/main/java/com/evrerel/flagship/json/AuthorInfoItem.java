/*
 * Article item holding an author's name and bio, chosen when the JSON type is author_info.
 */
package com.evrerel.flagship.json;

public class AuthorInfoItem extends BaseItem {

    public static final String JSON_NAME = "author_info";

    public String getBio() {
        return bio;
    }

    private String bio;

    public String getName() {
        return name;
    }

    private String name;
}
