/*
 * Builds a headline's text as a spannable, with an optional drawable drawn in place of its first
 * character, and keeps the story url and last-modified value for whoever reads the view later.
 * setHeadline stores both values before any check, so a null headline or null headline text still
 * updates them while clearing the text.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.evrerel.flagship.features.sections.model.Headline;
import com.evrerel.view.FlowableTextView;

/**
 * A story headline; an access icon (e.g. subscriber only) is put in front of the text.
 */
public class CellHeadlineView extends FlowableTextView {

    private String url;
    private String lastModified;

    public CellHeadlineView(Context context) {
        super(context);
    }

    public CellHeadlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadline(Headline headline, Drawable icon, String url, String lastModified) {
        this.url = url;
        this.lastModified = lastModified;
        if (headline == null || headline.getText() == null) {
            setText(null);
            return;
        }
        final SpannableStringBuilder text = new SpannableStringBuilder();
        // Two spaces are appended and only index 0 carries the ImageSpan, so the icon replaces the
        // first space and the second stays as a gap; for example "Title" shows as icon, space,
        // "Title".
        if (icon != null) {
            text.append("  ");
            text.setSpan(new ImageSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.append(headline.getText());
        setText(text);
    }

    public String getUrl() {
        return url;
    }

    public String getLastModified() {
        return lastModified;
    }
}
