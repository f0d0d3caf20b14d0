/*
 * Turns a JSON date into a Date by trying, in order, an epoch number, a numeric string, five ISO
 * 8601 patterns and then the US DateFormat of the configured styles. JSON null and blank strings
 * give null; objects, arrays and text that nothing matches raise JsonParseException.
 */
package com.evrerel.flagship.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads a date given as epoch milliseconds (number or numeric string), as ISO 8601 text, or as
 * text in the US DateFormat of the given date and time styles.
 */
public class DateTimeDeserializer implements JsonDeserializer<Date> {

    private static final String[] ISO_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd"
    };

    /**
     * DateFormat style constants, such as DateFormat.SHORT, used only by the last fallback.
     */
    private final int dateStyle;
    private final int timeStyle;

    public DateTimeDeserializer(int dateStyle, int timeStyle) {
        this.dateStyle = dateStyle;
        this.timeStyle = timeStyle;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (!json.isJsonPrimitive()) {
            throw new JsonParseException("Not a date: " + json);
        }
        final JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return new Date(primitive.getAsLong());
        }
        final String text = primitive.getAsString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            // A digit string like "1500" is read as 1500 ms after the epoch; any other text falls
            // through to the patterns.
            return new Date(Long.parseLong(text));
        } catch (NumberFormatException ignored) {
        }
        // parse(String) needs only a leading match, so longer patterns come first; "yyyy-MM-dd"
        // first would take the date part of a full timestamp and drop its time.
        for (String pattern : ISO_FORMATS) {
            // A new formatter on each pass, so no SimpleDateFormat state is shared between calls.
            final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            if (pattern.endsWith("'Z'") || pattern.equals("yyyy-MM-dd")) {
                // Literal-Z and date-only patterns carry no zone, so they are read as UTC; the XXX
                // patterns take the offset from the text.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
            }
        }
        try {
            return DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new JsonParseException("Unparseable date: " + text, e);
        }
    }
}
