package com.soldebex.sdf;

/**
 * An SDF (COS) document: a trailer dictionary that holds the document's objects.
 */
public class Doc {
  private final long handle = Handles.next();
  private final Obj trailer = Obj.createDict();

  public Obj getTrailer() {
    return trailer;
  }

  public long __GetHandle() {
    return handle;
  }
}
