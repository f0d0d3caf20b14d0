/*
 * Gson deserializer that turns one article content object into a concrete Item class chosen by its
 * "type" member. A static map links each type name to a parser. Most parsers always return one
 * class, but "image" picks between two based on the object's members. Gson's context then maps the
 * fields onto the chosen class. Input that is not an object, a missing type member, or a caught
 * parse error yields an UnknownItem, and an unregistered type name is deserialized as UnknownItem.
 */
package com.evrerel.flagship.json;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ArticleItemDeserializer implements JsonDeserializer<Item> {

    public static final String TAG = ArticleItemDeserializer.class.getSimpleName();
    /**
     * Shared by all instances. registerType can add entries at runtime, and a later put for an
     * existing name replaces the earlier parser.
     */
    private static final Map<String, ITypeParser> JsonNames = new HashMap<String, ITypeParser>();

    static {
        JsonNames.put("image", new ImageTypes());
        JsonNames.put("sanitized_html", new SingleType(SanatizedHtmlItem.class));
        JsonNames.put("instagram", new SingleType(InstagramItem.class));
        JsonNames.put("gallery", new SingleType(GalleryItem.class));
        JsonNames.put("tweet", new SingleType(TweetItem.class));
        JsonNames.put("video", new SingleType(VideoItem.class));
        JsonNames.put("byline", new SingleType(BylineItem.class));
        JsonNames.put("title", new SingleType(TitleItem.class));
        JsonNames.put("kicker", new SingleType(KickerItem.class));
        JsonNames.put("deck", new SingleType(DeckItem.class));
        JsonNames.put("pull_quote", new SingleType(PullQuote.class));
        JsonNames.put("date", new SingleType(DateItem.class));
        JsonNames.put(AuthorInfoItem.JSON_NAME, new SingleType(AuthorInfoItem.class));
        JsonNames.put("list", new SingleType(ListItem.class));
        JsonNames.put(ArWikitudeItem.JSON_NAME, new SingleType(ArWikitudeItem.class));
        JsonNames.put("olympics", new SingleType(OlympicsMedalsItem.class));
        JsonNames.put("interstitial_link", new SingleType(InterstitialLinkItem.class));
        JsonNames.put("quote", new SingleType(Quote.class));
        JsonNames.put("embed", new SingleType(EmbedItem.class));
        JsonNames.put("table", new SingleType(TableItem.class));
        // This key comes from the companion object of a Kotlin class rather than a Java constant.
        JsonNames.put(LiveBlogItem.Companion.getJSON_NAME(), new SingleType(LiveBlogItem.class));
    }

    /**
     * Lets other code add or override the class for a type name; re-registering "image" would
     * replace the two-way image choice with one fixed class.
     */
    public static void registerType(String jsonName, Class<? extends Item> itemClass) {
        JsonNames.put(jsonName, new SingleType(itemClass));
    }

    @Override
    public Item deserialize(JsonElement elem, Type type, JsonDeserializationContext context) throws JsonParseException {
        // A null element, an array or a primitive fails this check, logs a warning and produces an
        // UnknownItem.
        JsonObject obj = elem instanceof JsonObject ? (JsonObject) elem : null;
        if (obj == null) {
            Log.w(TAG, "Failed parsing: \""+(elem != null ? elem.toString() : "null")+"\". elem is not an JsonObject");
            return new UnknownItem();
        }
        try {
            // For example, {"type":"image","src":"a.jpg"} gives typeName "image", which ImageTypes
            // resolves to ImageSimpleItem.
            String typeName = getElementByName(obj, "type").getAsString();
            Type clazz = typeForName(typeName, obj);
            // Gson maps the whole object onto the chosen class, including the type member, which
            // lands in BaseItem.type for subclasses of BaseItem.
            return context.deserialize(elem, clazz);
        } catch(JsonParseException | IncompatibleClassChangeError | IllegalArgumentException e) {
            Log.d(TAG, "Failed parsing: \""+(elem != null ? elem.toString() : "null")+"\"", e);
            return new UnknownItem();
        }
    }

    /**
     * Throws JsonParseException for an absent member, which deserialize catches and turns into an
     * UnknownItem.
     */
    private JsonElement getElementByName(JsonObject elem, String name) {
        JsonElement je = elem.get(name);
        if (je == null) {
            throw new JsonParseException("no '" + name + "' member found in json file.");
        }
        return je;
    }

    private JsonElement get(JsonObject elem, String name) {
        JsonElement je = elem.get(name);
        if (je == null) {
            throw new JsonParseException("no '" + name + "' member found in json file.");
        }
        return je;
    }

    /**
     * Picks the target class for one type name and may inspect the JSON object to choose it.
     */
    interface ITypeParser {
        Type getType(JsonObject o);
    }

    /**
     * Ignores the object and always returns the single class it was built with.
     */
    private static class SingleType implements ITypeParser {
        private final Type []types;

        public SingleType(Type type) {
            this.types = new Type[]{type};
        }

        @Override
        public Type getType(JsonObject o) {
            return types[0];
        }
    }

    private static class ImageTypes implements ITypeParser {

        @Override
        public Type getType(JsonObject o) {
            // ImageItem is chosen only when both src and uri are absent. For example, {"uri":"x"}
            // or {"src":"y"} gives ImageSimpleItem, and {"url":"z"} gives ImageItem.
            return (!o.has("src") && !o.has("uri")) ? ImageItem.class : ImageSimpleItem.class;
        }
    }

    /**
     * Falls back to UnknownItem.class when the name is unregistered or its parser returns null.
     */
    private Type typeForName(String name, JsonObject o) {
        ITypeParser parser = JsonNames.get(name);
        Type type = parser == null ? null : parser.getType(o);
        return type == null ? UnknownItem.class : type;
    }

}
