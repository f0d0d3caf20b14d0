/*
 * Parses a top-level JSON object with org.json into an optional global Section and ordered lists
 * of sections and blogs, converting each entry with Section.parseJson. The public parseJson builds
 * the JSONObject from text and passes it to the private overload. Any JSONException or
 * ParseException aborts the whole parse.
 */
package com.evrerel.flagship.json;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Super {

    private Section _global;
    private final List<Section> _sections = new ArrayList<Section>();
    private final List<Section> _blogs = new ArrayList<Section>();

    public Super() { }

    public static Super parseJson(String json) throws JSONException, ParseException {
        return parseJson(new JSONObject(json));
    }

    private static Super parseJson(JSONObject jsonObj) throws JSONException, ParseException {
        final Super superSection = new Super();
        superSection._global = jsonObj.isNull("global") ? null : Section.parseJson(jsonObj.getJSONObject("global"));
        // The sections key is required, and getJSONArray throws JSONException when it is missing.
        // Global and blogs may be absent or JSON null, because isNull is true in both cases.
        JSONArray sections = jsonObj.getJSONArray("sections");
        for (int i = 0, e = sections.length(); i < e; ++i) {
            Section section = Section.parseJson(sections.getJSONObject(i));
            superSection._sections.add(section);
        }
        JSONArray blogs = jsonObj.isNull("blogs") ? null : jsonObj.getJSONArray("blogs");
        for (int i = 0, e = blogs == null ? 0 : blogs.length(); i < e; ++i) {
            Section blog = Section.parseJson(blogs.getJSONObject(i));
            superSection._blogs.add(blog);
        }
        return superSection;
    }

    public Section getGlobal() {
        return _global;
    }

    public List<Section> getSections() {
        return _sections;
    }

    public List<Section> getBlogs() {
        return _blogs;
    }
}
