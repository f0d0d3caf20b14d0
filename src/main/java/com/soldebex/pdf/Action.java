package com.soldebex.pdf;

import com.soldebex.sdf.Obj;

/**
 * A PDF action: its type number (5 = URI, ...) and its action dictionary.
 */
public class Action {
  public static final int e_URI = 5;

  private final int type;
  private final Obj sdfObj;

  public Action(int type, Obj sdfObj) {
    this.type = type;
    this.sdfObj = sdfObj;
  }

  public int getType() {
    return type;
  }

  public Obj getSDFObj() {
    return sdfObj;
  }
}
