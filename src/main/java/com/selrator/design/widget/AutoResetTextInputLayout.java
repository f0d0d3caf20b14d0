/*
 * Clears the layout's error on the first edit after it was set, by attaching a text watcher to
 * each EditText added as a child.
 */
package com.selrator.design.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * TextInputLayout whose error goes away as soon as the user edits the text.
 */
public class AutoResetTextInputLayout extends TextInputLayout {
    public AutoResetTextInputLayout(Context context) {
        super(context);
    }

    public AutoResetTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The other ViewGroup.addView overloads end in this three-argument one, so hooking here
     * catches the field however it is added. super runs first so the layout takes the child before
     * the watcher is attached.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof EditText) {
            ((EditText) child).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The check skips calling setError(null) on every keystroke while no error is
                    // shown.
                    if (getError() != null) {
                        setError(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }
}
