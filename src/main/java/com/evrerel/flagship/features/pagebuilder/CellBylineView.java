/*
 * Builds one line of text from a signature's byline, section and timestamp, skipping empty parts
 * and putting a dot separator between the rest. Each setter rebuilds the text right away, so
 * signature and dot-first can be set in either order.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.evrerel.flagship.features.sections.model.Signature;

/**
 * Byline, section and time of a story, joined by dots; with the dot first the line starts with a
 * separator so it can follow other text.
 */
public class CellBylineView extends AppCompatTextView {

    private static final String DOT = " \u2022 ";

    private Signature signature;
    private boolean dotAtFirst;

    public CellBylineView(Context context) {
        super(context);
    }

    public CellBylineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
        updateText();
    }

    public void setIsDotAtFirst(boolean dotAtFirst) {
        this.dotAtFirst = dotAtFirst;
        updateText();
    }

    public void setTextGravity(int gravity) {
        // TOP is always added, so callers choose only the horizontal alignment.
        setGravity(gravity | Gravity.TOP);
    }

    private void updateText() {
        // Without a signature, the text is cleared even when dot-first is set.
        if (signature == null) {
            setText(null);
            return;
        }
        final StringBuilder sb = new StringBuilder();
        for (String part : new String[]{signature.getByLine(), signature.getSection(), signature.getTimestamp()}) {
            if (!TextUtils.isEmpty(part)) {
                // A dot goes before every part after the first, and before the first too when
                // dotAtFirst is set; for example, byline A, empty section and time 2h give A, dot,
                // 2h, and with dotAtFirst they give dot, A, dot, 2h.
                if (sb.length() > 0 || dotAtFirst) {
                    sb.append(DOT);
                }
                sb.append(part);
            }
        }
        // When all three parts are empty the text becomes empty, with no dot, even if dotAtFirst
        // is set.
        setText(sb.toString());
    }
}
