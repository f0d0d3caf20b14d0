package com.evrerel.text;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A list item: draws its prefix ("1." or a bullet) in the margin of the item's first line and
 * indents every line by the prefix width.
 */
public class ListSpan implements LeadingMarginSpan {

    private static final String GAP = "  ";

    /**
     * Body text size the margin is sized for, in sp.
     */
    private static final float BODY_TEXT_SP = 18f;

    private final String prefix;
    private final int margin;

    public ListSpan(String prefix) {
        this.prefix = prefix;
        Paint paint = new Paint();
        paint.setTextSize(BODY_TEXT_SP * Resources.getSystem().getDisplayMetrics().scaledDensity);
        margin = (int) Math.ceil(paint.measureText(prefix + GAP));
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return margin;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (text instanceof Spanned && ((Spanned) text).getSpanStart(this) == start) {
            float left = dir > 0 ? x : x - p.measureText(prefix);
            c.drawText(prefix, left, baseline, p);
        }
    }
}
