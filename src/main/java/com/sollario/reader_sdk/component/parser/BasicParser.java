package com.sollario.reader_sdk.component.parser;

import android.os.Bundle;

import com.sollario.reader_sdk.ReaderManagerInstance;

/** Turns one JSON value (a String, JSONObject or JSONArray) into an object. */
public class BasicParser<T> {
    protected Bundle extras;
    protected IParserManager mParserManager = ReaderManagerInstance.getInstance() != null ? ReaderManagerInstance.getInstance().getParserManager() : null;

    public Bundle getExtras() { return extras; }
    public void setExtras(Bundle extras) { this.extras = extras; }

    public T parse(Object input, int position) {
        return null;
    }

    protected static org.json.JSONObject asObject(Object input) throws org.json.JSONException {
        if (input instanceof org.json.JSONObject) return (org.json.JSONObject) input;
        return input == null ? null : new org.json.JSONObject(input.toString());
    }
}
