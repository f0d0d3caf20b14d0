/*
 * Parses a JSON document whose "nativeBlogs" object maps group keys to arrays of blog objects, and
 * flattens every array into one list of entries. Each entry holds an id and a title. parse builds
 * the whole list in one pass, and getBlogs then exposes that list.
 */
package com.evrerel.flagship.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogList {

    public static class BlogEntry {
        private String _id;
        private String _title;
        private String _name = null;

        /**
         * Reads "id" and "name". getString throws JSONException if either key is missing, and that
         * aborts the whole BlogList.parse.
         */
        private static BlogEntry parse(JSONObject o) throws JSONException {
            BlogEntry entry = new BlogEntry();
            entry._id = o.getString("id");
            entry._title = o.getString("name");

            return entry;
        }

        public String getTitle() {
            return _title;
        }

        public String getId() {
            return _id;
        }

        public String getName() {
            // Builds the name lazily from the id and caches it, e.g. id "x1" gives "x1.json". A
            // null id yields null, and the name is recomputed on each call.
            if (_name == null) {
                _name = (_id == null ? null : _id + ".json");
            }
            return _name;
        }
    }

    // List of blogs
    private ArrayList<BlogEntry> _blogs = new ArrayList<BlogEntry>();

    /**
     * Parse BlogList string.
     */
    public static BlogList parse(String str) throws JSONException {
        JSONObject o = new JSONObject(str).getJSONObject("nativeBlogs");
        if (o == null) {
            throw new JSONException("nativeBlogs fild is missing");
        }

        BlogList bl = new BlogList();
        // The value under each key must be an array. Entries from every group are appended in the
        // order keys() returns them, with no de-duplication.
        for (Iterator<?> i = o.keys(); i.hasNext();) {
            String key = (String)i.next();
            JSONArray a = o.getJSONArray(key);
            int length = a.length();
            for (int j = 0; j < length; j++) {
                bl._blogs.add(BlogEntry.parse(a.getJSONObject(j)));
            }
        }

        return bl;
    }

    public List<BlogEntry> getBlogs() {
        // Returns the internal list itself, so a caller's changes alter this BlogList.
        return _blogs == null ? Collections.<BlogEntry> emptyList() : _blogs;
    }

}
