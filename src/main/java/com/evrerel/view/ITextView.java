package com.evrerel.view;

import android.text.method.MovementMethod;

/**
 * A view that shows article text, keyed so a selection can be kept for the right text.
 */
public interface ITextView {

    void setText(CharSequence text);

    void setMovementMethod(MovementMethod movement);

    void setLineSpacing(float add, float mult);

    void setKey(String key);
}
