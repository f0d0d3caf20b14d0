package com.sollario.reader_sdk.component.parser;

import android.os.Bundle;

import com.sollario.reader_sdk.ReaderManagerInstance;

/** Turns one JSON value (a String, JSONObject or JSONArray) into an object. */
public class BasicParser<T> {
    protected Bundle extras;
    protected IParserManager mParserManager = ReaderManagerInstance.getInstance() != null ? ReaderManagerInstance.getInstance().getParserManager() : null;

    public Bundle getExtras() { return extras; }
    public void setExtras(Bundle extras) { this.extras = extras; }

    protected org.json.JSONObject mRootJson;
    public T mResult;

    /** Reads the input as a JSON object into mRootJson; subclasses build mResult from it. */
    public T parse(Object input, int position) {
        try {
            mRootJson = asObject(input);
        } catch (org.json.JSONException e) {
            mRootJson = null;
        }
        return mResult;
    }

    public T parse(Object input) {
        return parse(input, 0);
    }

    protected static org.json.JSONObject asObject(Object input) throws org.json.JSONException {
        if (input instanceof org.json.JSONObject) return (org.json.JSONObject) input;
        return input == null ? null : new org.json.JSONObject(input.toString());
    }
}
