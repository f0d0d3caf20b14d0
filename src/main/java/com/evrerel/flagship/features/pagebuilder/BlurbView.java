/*
 * Lays out a story's blurb as a vertical stack of flowing text views, one for each blurb item that
 * has text. The gravity and the media box size are stored, so text views made by a later setBlurbs
 * get them too. Only the first text receives the box size, so it is the only one that wraps around
 * the box.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evrerel.flagship.features.sections.model.BlurbItem;
import com.evrerel.flagship.features.sections.model.BulletType;
import com.evrerel.flagship.features.sections.model.Blurbs;
import com.evrerel.view.FlowableTextView;

/**
 * The blurb of a story: one text per blurb item, bulleted unless the item is plain. The first
 * text flows around the media box.
 */
public class BlurbView extends LinearLayout {

    /**
     * Stored so each text created in setBlurbs starts with the last gravity set.
     */
    private int gravity;
    private int obstructionWidth;
    private int obstructionHeight;
    private int floatingType;

    public BlurbView(Context context) {
        this(context, null);
    }

    public BlurbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces all earlier texts; null blurbs, null item lists and items with empty text add
     * nothing, so three items with one empty produce two texts.
     */
    public void setBlurbs(Blurbs blurbs) {
        removeAllViews();
        if (blurbs == null || blurbs.getItems() == null) {
            return;
        }
        for (BlurbItem item : blurbs.getItems()) {
            if (item == null || TextUtils.isEmpty(item.getText())) {
                continue;
            }
            final FlowableTextView text = new FlowableTextView(getContext());
            // An item with no type is shown plain, like NORMAL; any other type gets a bullet and a
            // space before its text.
            final boolean bullet = item.getType() != null && item.getType() != BulletType.NORMAL;
            text.setText(bullet ? "\u2022 " + item.getText() : item.getText());
            text.setTextGravity(gravity);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Applied after all texts are added, because new texts start without the box settings.
        applyObstruction();
    }

    public void setTextGravity(int gravity) {
        this.gravity = gravity;
        // Children are cast to FlowableTextView, which holds as long as setBlurbs is the only
        // place that adds them.
        for (int i = 0; i < getChildCount(); i++) {
            ((FlowableTextView) getChildAt(i)).setTextGravity(gravity);
        }
    }

    public void setFlowObstruction(int width, int height, int floatingType) {
        this.obstructionWidth = width;
        this.obstructionHeight = height;
        this.floatingType = floatingType;
        applyObstruction();
    }

    /**
     * True when some blurb text runs below the media box, i.e. the texts are taller than it.
     */
    public boolean hasTextBelowBox() {
        // Reads the measured height, so the answer is valid only after a layout pass; with no
        // texts it is always false.
        return getChildCount() > 0 && getMeasuredHeight() > obstructionHeight;
    }

    /**
     * Texts after the first get zero width, zero height and zero floating type, so they run the
     * full width under the box.
     */
    private void applyObstruction() {
        for (int i = 0; i < getChildCount(); i++) {
            ((FlowableTextView) getChildAt(i)).setFlowObstruction(i == 0 ? obstructionWidth : 0,
                    i == 0 ? obstructionHeight : 0, i == 0 ? floatingType : 0);
        }
    }
}
