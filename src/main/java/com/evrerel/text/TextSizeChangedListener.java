package com.evrerel.text;

/**
 * Interface for classes that want to listen to a text size change event.
 */
public interface TextSizeChangedListener {
  /**
   * This method gets called when the text size changes.
   *
   * @param textSize the new text size
   */
  void onTextSizeChanged(int textSize);
}
