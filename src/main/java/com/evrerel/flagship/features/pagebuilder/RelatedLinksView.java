/*
 * Rebuilds all of its children on each setRelatedLinks call, one TextView for each link that has
 * text, and forwards taps through the callback. Gravity is kept in a field so it applies both to
 * rows already shown and to rows built later.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.flagship.features.sections.model.RelatedLinkItem;
import com.evrerel.flagship.features.sections.model.RelatedLinks;

/**
 * The related links under a story, one line each; a tap goes to the callback.
 */
public class RelatedLinksView extends LinearLayout {

    public interface RelatedLinksCallback {
        void onRelatedLinkClicked(RelatedLinkItem item);
    }

    private RelatedLinksCallback callBack;
    /**
     * Stays 0 until setTextGravity is called.
     */
    private int gravity;

    public RelatedLinksView(Context context) {
        this(context, null);
    }

    public RelatedLinksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCallBack(RelatedLinksCallback callBack) {
        this.callBack = callBack;
    }

    public void setTextGravity(int gravity) {
        this.gravity = gravity;
        // The cast holds because setRelatedLinks adds only TextViews as children.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setGravity(gravity);
        }
    }

    public void setRelatedLinks(RelatedLinks relatedLinks) {
        // Old rows are removed first, so a null link list or a null item list leaves the view
        // empty.
        removeAllViews();
        if (relatedLinks == null || relatedLinks.getItems() == null) {
            return;
        }
        for (final RelatedLinkItem item : relatedLinks.getItems()) {
            // Null items and items with empty text get no row.
            if (item == null || TextUtils.isEmpty(item.getText())) {
                continue;
            }
            final TextView text = new TextView(getContext());
            text.setText(item.getText());
            text.setGravity(gravity);
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is read at tap time, so setCallBack may come before or after
                    // the rows are built.
                    if (callBack != null) {
                        callBack.onRelatedLinkClicked(item);
                    }
                }
            });
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
