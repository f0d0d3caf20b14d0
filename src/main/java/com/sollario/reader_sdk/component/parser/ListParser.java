/*
 * Turns a JSON array, or a wrapper object holding one, into a list by running the item parser on
 * each element in turn. Extras set on the list parser are passed on to the item parser. On any
 * failure it returns the items parsed so far rather than throwing.
 */
package com.sollario.reader_sdk.component.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Parses each element of a JSON array with the item parser; a JSON object's "items"/"editions" array is used if given an object. */
public class ListParser<T> extends BasicParser<List<T>> {
    protected final BasicParser<T> mItemParser;

    public ListParser(BasicParser<T> itemParser) {
        mItemParser = itemParser;
    }

    @Override
    public void setExtras(android.os.Bundle extras) {
        super.setExtras(extras);
        // The item parser gets the same Bundle, so extras set on the list reach each element.
        if (mItemParser != null) mItemParser.setExtras(extras);
    }

    @Override
    public List<T> parse(Object input, int position) {
        List<T> list = new ArrayList<>();
        try {
            JSONArray array;
            if (input instanceof JSONArray) array = (JSONArray) input;
            else {
                // Null becomes "", which new JSONArray rejects, so null input ends in the catch
                // with an empty list.
                String text = input == null ? "" : input.toString().trim();
                if (text.startsWith("{")) {
                    JSONObject o = new JSONObject(text);
                    // "editions" is tried before "items", so an object holding both uses
                    // "editions".
                    array = o.optJSONArray("editions");
                    if (array == null) array = o.optJSONArray("items");
                    // An object with neither array gives an empty list, not an error.
                    if (array == null) array = new JSONArray();
                } else {
                    array = new JSONArray(text);
                }
            }
            for (int i = 0; i < array.length(); i++) {
                // Each element goes in with its array index as position; the item parser may get a
                // JSONObject, a String or another value.
                T item = mItemParser.parse(array.get(i), i);
                // Elements the item parser returns as null are dropped, so list indexes can drift
                // from array indexes.
                if (item != null) list.add(item);
            }
        } catch (Exception e) {
            // Elements parsed before the failure stay in the list: a bad third element still
            // returns the first two.
            return list;
        }
        return list;
    }
}
