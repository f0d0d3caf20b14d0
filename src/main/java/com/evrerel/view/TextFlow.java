/*
 * Text is laid out around a box in a top corner as at most two StaticLayouts: a narrower one
 * beside the box and a full-width one below it. build first lays all the text out at the side
 * width to find how many lines start beside the box, then splits the text at the first character
 * after those lines. Each build call clears the previous layouts, and getHeight, getContentWidth,
 * isAllBeside and draw read what it left.
 */
package com.evrerel.view;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Lays text out around a box at the top left or top right: lines whose top is beside the box get
 * the narrower width, the rest the full width.
 */
final class TextFlow {

    /**
     * With FLOAT_LEFT the box sits on the left, so the side text is shifted right by the box
     * width; FLOAT_RIGHT leaves it at x 0.
     */
    static final int FLOAT_LEFT = -1;
    static final int FLOAT_NONE = 0;
    static final int FLOAT_RIGHT = 1;

    private StaticLayout side;
    private StaticLayout below;
    private int sideX;
    /**
     * Vertical offset of the below layout from the top of the text area.
     */
    private int belowY;

    void build(CharSequence text, TextPaint paint, int width, int boxW, int boxH, int floatType,
               int minSideWidth, Layout.Alignment alignment, float spacingAdd, float spacingMult, int maxLines) {
        side = null;
        below = null;
        sideX = 0;
        belowY = 0;
        // With no text or no width nothing is laid out: getHeight gives 0 and isAllBeside gives
        // true.
        if (text == null || text.length() == 0 || width <= 0) {
            return;
        }
        int sideWidth = width - boxW;
        boolean floating = floatType != FLOAT_NONE && boxW > 0 && boxH > 0;
        // The floor of 1 keeps zero or negative side widths away from StaticLayout. Example: width
        // 300, boxW 250 and minSideWidth 80 leave 50, so all the text goes under the box.
        if (!floating || sideWidth < Math.max(1, minSideWidth)) {
            // No room beside the box: the text starts under it.
            belowY = boxW > 0 && boxH > 0 ? boxH : 0;
            below = make(text, paint, width, alignment, spacingAdd, spacingMult, maxLines);
            return;
        }
        StaticLayout all = make(text, paint, sideWidth, alignment, spacingAdd, spacingMult, maxLines);
        int besideLines = Math.min(all.getLineCount(), all.getLineForVertical(boxH - 1) + 1);
        sideX = floatType == FLOAT_LEFT ? boxW : 0;
        if (besideLines >= all.getLineCount()) {
            side = all;
            return;
        }
        int split = all.getLineStart(besideLines);
        // Rebuilt from the prefix alone, so that the side layout holds only the beside lines and
        // does not repeat the text drawn below.
        side = make(text.subSequence(0, split), paint, sideWidth, alignment, spacingAdd, spacingMult, besideLines);
        // The last side line can reach past the box; in the example above, 3 lines end at 60, so
        // the below text starts at 60, not 50.
        belowY = Math.max(boxH, side.getHeight());
        // When the beside lines use up maxLines, no below layout is built.
        if (maxLines - besideLines > 0) {
            below = make(text.subSequence(split, text.length()), paint, width, alignment, spacingAdd, spacingMult,
                    maxLines - besideLines);
        }
    }

    private static StaticLayout make(CharSequence text, TextPaint paint, int width, Layout.Alignment alignment,
                                     float spacingAdd, float spacingMult, int maxLines) {
        // Ellipsizing is set only when lines are limited; Integer.MAX_VALUE stands for no limit.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(alignment)
                .setLineSpacing(spacingAdd, spacingMult)
                .setMaxLines(maxLines)
                .setEllipsize(maxLines == Integer.MAX_VALUE ? null : TextUtils.TruncateAt.END)
                .build();
    }

    /**
     * Height of the text itself, from the top of the view to the last line.
     */
    int getHeight() {
        int height = side != null ? side.getHeight() : 0;
        if (below != null) {
            // The below layout always starts at or under the side one, so its bottom is the text's
            // bottom.
            height = belowY + below.getHeight();
        }
        return height;
    }

    /**
     * Width the widest line needs.
     */
    int getContentWidth() {
        float width = 0;
        for (StaticLayout layout : new StaticLayout[]{side, below}) {
            if (layout != null) {
                // Side lines are drawn shifted by sideX, below lines from x 0.
                int offset = layout == side ? sideX : 0;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    width = Math.max(width, layout.getLineWidth(i) + offset);
                }
            }
        }
        // Rounded up so fractional line widths are not clipped.
        return (int) Math.ceil(width);
    }

    boolean isAllBeside() {
        return below == null;
    }

    void draw(Canvas canvas, int left, int top) {
        if (side != null) {
            canvas.save();
            canvas.translate(left + sideX, top);
            side.draw(canvas);
            canvas.restore();
        }
        if (below != null) {
            canvas.save();
            canvas.translate(left, top + belowY);
            below.draw(canvas);
            canvas.restore();
        }
    }
}
