/*
 * Option sets keep their values in one SDF dictionary, mDict, created empty or filled from JSON.
 * Subclasses add entries through putBool, putText and insertRectCollection, and give out the
 * dictionary's handle through getHandle. fromJson converts a JSON tree recursively: objects become
 * dictionaries and arrays become arrays, and booleans and numbers become their SDF kinds. JSON
 * null becomes an SDF null, and any other value becomes a string.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Base of the option sets: the options live in an SDF dictionary handed to the engine by handle.
 */
public abstract class OptionsBase {
  protected Obj mDict;

  protected OptionsBase() throws PDFNetException {
    mDict = Obj.createDict();
  }

  /** Builds the options from a JSON object string, e.g. {"Language": "eng"}. */
  protected OptionsBase(String options) throws PDFNetException {
    try {
      mDict = fromJson(new JSONObject(options));
    } catch (JSONException e) {
      throw new PDFNetException("Invalid options: " + e.getMessage());
    }
  }

  abstract long getHandle() throws PDFNetException;

  private static Obj fromJson(Object value) throws JSONException {
    if (value instanceof JSONObject) {
      JSONObject json = (JSONObject) value;
      Obj dict = Obj.createDict();
      for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
        String key = keys.next();
        dict.put(key, fromJson(json.get(key)));
      }
      return dict;
    } else if (value instanceof JSONArray) {
      JSONArray json = (JSONArray) value;
      Obj array = Obj.createArray();
      for (int i = 0; i < json.length(); i++) {
        array.pushBack(fromJson(json.get(i)));
      }
      return array;
    } else if (value instanceof Boolean) {
      return Obj.createBool((Boolean) value);
    } else if (value instanceof Number) {
      // Every JSON number becomes a double, so 3 and 3.0 give the same SDF number.
      return Obj.createNumber(((Number) value).doubleValue());
    } else if (value == null || value == JSONObject.NULL) {
      return Obj.createNull();
    }
    return Obj.createString(value.toString());
  }

  protected void putBool(String key, boolean value) throws PDFNetException {
    mDict.putBool(key, value);
  }

  protected void putText(String key, String value) throws PDFNetException {
    mDict.putText(key, value);
  }

  /**
   * Stores the rectangles at index of the array under key (one entry per page), growing the
   * array with nulls as needed.
   */
  protected void insertRectCollection(String key, RectCollection rects, int index) throws PDFNetException {
    // If key holds something other than an array, that value is replaced by a new empty array.
    Obj array = mDict.findObj(key);
    if (array == null || !array.isArray()) {
      array = mDict.putArray(key);
    }
    // Pads the array so setAt has a valid index: with size 1 and index 3, three nulls are added,
    // giving size 4.
    while (array.size() <= index) {
      array.pushBack(Obj.createNull());
    }
    Obj list = Obj.createArray();
    for (int i = 0; i < rects.getNumRects(); i++) {
      Rect r = rects.getRectAt(i);
      // Each rectangle is stored as [x1, y1, x2, y2]; an empty collection stores an empty list at
      // index.
      Obj rect = list.pushBack(Obj.createArray());
      rect.pushBack(Obj.createNumber(r.getX1()));
      rect.pushBack(Obj.createNumber(r.getY1()));
      rect.pushBack(Obj.createNumber(r.getX2()));
      rect.pushBack(Obj.createNumber(r.getY2()));
    }
    array.setAt(index, list);
  }
}
