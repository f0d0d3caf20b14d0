/*
 * A text button whose label depends on a count set through setEmbeddedGalleryChildrenCount. It
 * starts with the zero-count label set by the constructor, and clicks go through an ordinary click
 * listener.
 */
package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The "open gallery" button under an embedded gallery's first photos, naming how many more there
 * are.
 */
public class EmbeddedGalleryView extends AppCompatTextView {

    public EmbeddedGalleryView(Context context) {
        this(context, null);
    }

    public EmbeddedGalleryView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's default TextView styling.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EmbeddedGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEmbeddedGalleryChildrenCount(0);
    }

    public void setEmbeddedGalleryChildrenCount(int count) {
        // Counts above one format the number into the label, exactly one uses its own string, and
        // zero or negative counts use the plain label.
        if (count > 1) {
            setText(getResources().getString(R.string.embed_gallery_open_numbered, count));
        } else if (count == 1) {
            setText(R.string.embed_gallery_open_one);
        } else {
            setText(R.string.embed_gallery_open);
        }
    }

    public void setOpenClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
