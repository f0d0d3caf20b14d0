/*
 * Picks and builds the concrete NativeContent subclass from the JSON "type" member. An array input
 * is first unwrapped to its first element. A gallery is parsed twice, once as a GalleryItem and
 * once as a GalleryContent, and the item becomes the content's only entry. Every other type is
 * deserialized through the context as VideoContent, NativeArticle or UnsupportedNativeContent. Any
 * exception or IncompatibleClassChangeError inside the try is logged and yields an
 * UnsupportedNativeContent.
 */
package com.evrerel.flagship.json;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

public class NativeContentDeserializer implements JsonDeserializer<NativeContent> {

    private static final String TAG = NativeContentDeserializer.class.getSimpleName();

    @Override
    public NativeContent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = null;
        if (!json.isJsonObject()) {
            json = elementFromArray((JsonArray)json);
        }
        object = (JsonObject) json;
        try {
            final JsonElement typeJsonElem = get(object, "type");
            // This match is case-sensitive, unlike typeForName: "Gallery" skips this branch,
            // typeForName matches neither video nor article, and the result is
            // UnsupportedNativeContent.
            if (NativeContent.TYPE_GALLERY.equals(typeJsonElem.getAsString())) {
                final GalleryItem gallery = new Gson().fromJson(object, GalleryItem.class);
                // The second Gson only registers the Date adapter, which GalleryContent needs for
                // its date fields.
                final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTimeDeserializer(DateFormat.DEFAULT, DateFormat.DEFAULT)).serializeNulls().create();
                GalleryContent gc = gson.fromJson(json, GalleryContent.class);
                gc.setItems(new Item[]{gallery});
                return gc;
            }
            // The context does not route back into this deserializer, because the adapter is
            // registered for NativeContent.class exactly and not for its subclasses.
            return (NativeContent) context.deserialize(json, typeForName(typeJsonElem.getAsString()));
        } catch (Exception e) {
            Log.w(TAG, "Failed parsing: \"" + (json != null ? json.toString() : "null") + "\"", e);
            return new UnsupportedNativeContent();
        } catch (IncompatibleClassChangeError ex) {
            Log.e(TAG, "Failed parsing: \"" + (json != null ? json.toString() : "null") + "\"", ex);
            return new UnsupportedNativeContent();
        }
    }

    /**
     * Recurses through nested arrays, taking the first element at each level: [[{...}]] yields
     * {...}, and [] yields null.
     */
    private JsonElement elementFromArray(JsonArray array) {
        JsonElement ele = null;
        if (array.size() > 0) {
            ele = array.get(0);
        }
        // If element is null, then the check will be on the get method 
        if (ele != null && ele instanceof JsonArray) {
            ele =  elementFromArray((JsonArray)ele);
        }
        return ele;
    }

    private Type typeForName(String type){
        if (type != null) {
            if (type.equalsIgnoreCase(NativeContent.TYPE_VIDEO)) {
                return VideoContent.class;
            } else if (type.equalsIgnoreCase(NativeContent.TYPE_ARTICLE) || type.equalsIgnoreCase(NativeContent.TYPE_WORDPRESS_ARTICLE)) {
                return NativeArticle.class;
            }
        }
        return UnsupportedNativeContent.class;
    }

    /**
     * A JSON null value is returned as JsonNull rather than null, so it passes this check; the
     * later getAsString call then throws, and the caller's catch handles that too.
     */
    private JsonElement get(JsonObject object, String name){
        JsonElement element = object.get(name);
        if (element == null){
            throw new JsonParseException("no '" + name + "' member found in json file.");
        }

        return  element;
    }

}
