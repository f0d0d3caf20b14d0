package com.evrerel.flagship.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Holds one shared Gson, which can be reused across threads.
 */
abstract public class Mappers {

	/**
	 * Shared Gson instance with the article item deserializer registered
	 */
	public final static Gson mapper = new GsonBuilder()
		    .registerTypeAdapter(BaseItem.class, new ArticleItemDeserializer()).create();
}
