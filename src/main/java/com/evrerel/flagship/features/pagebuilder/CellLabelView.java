/*
 * Shows a label's text in a TextView created on first use, colors it by label style and night
 * mode, and aligns it with the gravity passed in. setLabel is the only entry point; it also
 * records the label url as the view tag.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.LabelStyle;
import com.lorvalor.android.sections.R;

/**
 * Shows an item's label. The label's url is kept as the view tag for the click handler.
 */
public class CellLabelView extends LinearLayout {

    private TextView textView;

    public CellLabelView(Context context) {
        this(context, null);
    }

    public CellLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The container is looked up by id first, so a layout that already holds label_text_container
     * is reused; otherwise one is created and added. Only the first call builds the TextView, and
     * later calls return the cached one.
     */
    private TextView getTextView() {
        if (textView == null) {
            LinearLayout container = findViewById(R.id.label_text_container);
            if (container == null) {
                container = new LinearLayout(getContext());
                container.setId(R.id.label_text_container);
                addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            textView = new TextView(getContext());
            container.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return textView;
    }

    public void setLabel(Label label, int gravity, boolean nightMode) {
        final TextView text = getTextView();
        text.setText(label == null ? null : label.getText());
        setGravity(gravity | Gravity.CENTER_VERTICAL);
        // Button and bar styles get inverted colors, white on black by day and black on white at
        // night; other styles, and a null label, get plain text with no background.
        final boolean filled = label != null && (label.getStyle() == LabelStyle.LABEL_BTN || label.getStyle() == LabelStyle.LABEL_BAR);
        if (filled) {
            text.setTextColor(nightMode ? Color.BLACK : Color.WHITE);
            text.setBackgroundColor(nightMode ? Color.WHITE : Color.BLACK);
        } else {
            text.setTextColor(nightMode ? Color.WHITE : Color.BLACK);
            text.setBackground(null);
        }
        // An empty url is stored as null, so a click handler needs only a null check on the tag.
        setTag(label == null || TextUtils.isEmpty(label.getUrl()) ? null : label.getUrl());
    }
}
