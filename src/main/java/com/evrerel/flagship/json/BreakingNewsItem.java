/*
 * Reads the first entry of a JSON "entries" array into a serializable banner holding a title,
 * link, blurb and optional label. parse returns null when there is no entry. Callers can use
 * isNotNull to check that both the title and the link are non-empty.
 */
package com.evrerel.flagship.json;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakingNewsItem implements Serializable {

    /**
     * These fields default to the empty string, not null, so a missing label leaves "" in place.
     */
    protected String title = "";
    protected String link = "";
    protected String blurb = "";
    protected String label = "";

    public static BreakingNewsItem parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONArray jsonArray = object.optJSONArray("entries");

        // optJSONArray gives null when "entries" is missing or not an array. That case and an
        // empty array both make parse return null rather than throw.
        if (jsonArray != null && jsonArray.length() != 0) {
            BreakingNewsItem breakingNewsItem = new BreakingNewsItem();
            // Only the first entry is read, and any later entries are ignored.
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            // These three keys are required: getString throws a JSONException out of parse if any
            // of them is absent.
            breakingNewsItem.blurb = jsonObject.getString("blurb");
            breakingNewsItem.title = jsonObject.getString("web_headline");
            breakingNewsItem.link = jsonObject.getString("canonical_url");

            // The label is optional. A missing wrapper, feature or label only logs a warning and
            // keeps the empty default.
            try {
                JSONObject wrapper = jsonObject.getJSONObject("wrapper");
                String labelString = wrapper.getJSONObject("feature").getString("label");
                if (labelString != null && !labelString.isEmpty()) {
                    breakingNewsItem.label = labelString;
                }
            } catch (JSONException e) {
                Log.w("BreakingNewsItem", "Unexpected JSON exception when parsing breaking news banner.");
            }
            return breakingNewsItem;
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    /**
     * True only when both title and link are non-null and non-empty. Blurb and label are not
     * checked.
     */
    public boolean isNotNull() {
        return title != null && !title.isEmpty() && link != null && !link.isEmpty();
    }

    public String getBlurb() {
        return blurb;
    }

    public String getLabel() {
        return label;
    }
}
