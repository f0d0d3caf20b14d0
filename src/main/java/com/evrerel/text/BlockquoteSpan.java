/*
 * Marks a paragraph with a colored bar at its leading edge and shifts the text past the bar plus a
 * gap.
 */
package com.evrerel.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents a block and draws a vertical line in its margin.
 */
public class BlockquoteSpan implements LeadingMarginSpan {

    private final int lineColor;
    private final int margin;
    private final int lineWidth;

    public BlockquoteSpan(int lineColor, int margin, int lineWidth) {
        this.lineColor = lineColor;
        this.margin = margin;
        this.lineWidth = lineWidth;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Every line gets the same indent: margin 20 and lineWidth 4 start the text 24 pixels in.
        return margin + lineWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        Paint.Style style = p.getStyle();
        int color = p.getColor();
        p.setStyle(Paint.Style.FILL);
        p.setColor(lineColor);
        // dir is 1 or -1, so the bar spans lineWidth pixels from x toward the text in either
        // writing direction.
        c.drawRect(x, top, x + dir * lineWidth, bottom, p);
        // Restores the shared paint, so the text drawn next keeps its own style and color.
        p.setStyle(style);
        p.setColor(color);
    }
}
