package com.evrerel.android.commons.config;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Base of every config type that ConfigManager parses from JSON.
 */
public class BaseConfig {

    private static final Gson GSON = new Gson();

    public static BaseConfig configFromJsonString(Context context, String json, Class<? extends BaseConfig> configClass) {
        return GSON.fromJson(json, configClass);
    }
}
