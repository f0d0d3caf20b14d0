/*
 * An ordered, growable list of Rect; getRectAt throws IndexOutOfBoundsException outside 0 to
 * getNumRects() - 1.
 */
package com.soldebex.pdf;

import java.util.ArrayList;
import java.util.List;

public class RectCollection {
  private final List<Rect> rects = new ArrayList<>();

  public void addRect(Rect rect) {
    rects.add(rect);
  }

  public Rect getRectAt(int index) {
    return rects.get(index);
  }

  public int getNumRects() {
    return rects.size();
  }
}
