package com.evrerel.flagship.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;

/**
 * A section (or blog) entry of the super index.
 */
public class Section {
    private String name;
    private String displayName;
    private String url;

    /**
     * "name" is required; "displayName" falls back to the name and "url" may be absent.
     */
    public static Section parseJson(JSONObject json) throws JSONException, ParseException {
        final Section section = new Section();
        section.name = json.getString("name");
        section.displayName = json.isNull("displayName") ? section.name : json.getString("displayName");
        section.url = json.isNull("url") ? null : json.getString("url");
        return section;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrl() {
        return url;
    }
}
