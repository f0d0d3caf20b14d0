/*
 * Builds a string-keyed map by running every value of a JSON object through a wrapped item parser.
 * The item parser receives the running key count as its position, and values it maps to null are
 * left out of the result.
 */
package com.sollario.reader_sdk.component.parser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** Parses each value of a JSON object with the item parser, keyed by its name. */
public class MapParser<T> extends BasicParser<HashMap<String, T>> {
    /**
     * Parser applied to each value; it decides what each entry becomes and can drop an entry by
     * returning null.
     */
    protected final BasicParser<T> mItemParser;

    public MapParser(BasicParser<T> itemParser) {
        mItemParser = itemParser;
    }

    @Override
    public HashMap<String, T> parse(Object input, int position) {
        // The map is created before the try, so any failure still yields the entries gathered up
        // to that point, and an unreadable input yields an empty map.
        HashMap<String, T> map = new HashMap<>();
        try {
            JSONObject o = asObject(input);
            int i = 0;
            // The position counts keys in the order the iterator gives them: the first value
            // parsed gets 0, the second 1, and so on.
            for (Iterator<String> it = o.keys(); it.hasNext(); i++) {
                String key = it.next();
                T item = mItemParser.parse(o.get(key), i);
                if (item != null) map.put(key, item);
            }
        } catch (Exception ignored) {
        }
        return map;
    }
}
