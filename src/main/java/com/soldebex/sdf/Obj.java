/*
 * A tagged value whose Type, fixed at creation, says how the single value field is read: a
 * Boolean, Double, String, list of Obj, or insertion-ordered map from String to Obj. The typed
 * getters cast that field. The dict and array helpers check the type first, so using an object as
 * the wrong kind throws. Each Obj takes a fresh handle from Handles when constructed.
 */
package com.soldebex.sdf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An SDF (COS) object: null, bool, number, string (PDF text), array or dictionary.
 */
public class Obj {
  public enum Type { e_null, e_bool, e_number, e_string, e_array, e_dict }

  private final long handle = Handles.next();
  private final Type type;
  private Object value;

  private Obj(Type type, Object value) {
    this.type = type;
    this.value = value;
  }

  public static Obj createNull() { return new Obj(Type.e_null, null); }
  public static Obj createBool(boolean b) { return new Obj(Type.e_bool, b); }
  public static Obj createNumber(double d) { return new Obj(Type.e_number, d); }
  public static Obj createString(String s) { return new Obj(Type.e_string, s); }
  public static Obj createArray() { return new Obj(Type.e_array, new ArrayList<Obj>()); }
  /**
   * LinkedHashMap keeps insertion order, so a dictionary iterates its keys in the order they were
   * put.
   */
  public static Obj createDict() { return new Obj(Type.e_dict, new LinkedHashMap<String, Obj>()); }

  public long __GetHandle() { return handle; }

  public Type getType() { return type; }

  public boolean isNull() { return type == Type.e_null; }
  public boolean isBool() { return type == Type.e_bool; }
  public boolean isNumber() { return type == Type.e_number; }
  public boolean isString() { return type == Type.e_string; }
  public boolean isArray() { return type == Type.e_array; }
  public boolean isDict() { return type == Type.e_dict; }

  /**
   * The typed getters cast without checking the type. On another kind they throw
   * ClassCastException, and getBool or getNumber on a null object throws NullPointerException when
   * unboxing.
   */
  public boolean getBool() { return (Boolean) value; }

  public double getNumber() { return (Double) value; }

  public String getAsPDFText() { return (String) value; }

  @SuppressWarnings("unchecked")
  private Map<String, Obj> dict() {
    if (type != Type.e_dict) throw new IllegalStateException("Obj is not a dictionary");
    return (Map<String, Obj>) value;
  }

  @SuppressWarnings("unchecked")
  private List<Obj> array() {
    if (type != Type.e_array) throw new IllegalStateException("Obj is not an array");
    return (List<Obj>) value;
  }

  /** Returns the value under key, or null when the dictionary has none. */
  public Obj findObj(String key) { return dict().get(key); }

  /**
   * Replaces any value already under key and returns the stored object, which lets putArray and
   * putDict hand back the new container.
   */
  public Obj put(String key, Obj obj) {
    dict().put(key, obj);
    return obj;
  }

  public Obj putBool(String key, boolean b) { return put(key, createBool(b)); }
  public Obj putNumber(String key, double d) { return put(key, createNumber(d)); }
  public Obj putText(String key, String s) { return put(key, createString(s)); }
  public Obj putArray(String key) { return put(key, createArray()); }
  public Obj putDict(String key) { return put(key, createDict()); }

  /**
   * Anything not a dictionary goes through array(), so size() on a null, bool, number or string
   * throws IllegalStateException.
   */
  public int size() { return type == Type.e_dict ? dict().size() : array().size(); }

  public Obj getAt(int index) { return array().get(index); }

  public Obj pushBack(Obj obj) {
    array().add(obj);
    return obj;
  }

  /**
   * Shifts later elements right, unlike setAt, which replaces in place and needs an index below
   * size().
   */
  public Obj insert(int index, Obj obj) {
    array().add(index, obj);
    return obj;
  }

  public Obj setAt(int index, Obj obj) {
    array().set(index, obj);
    return obj;
  }
}
