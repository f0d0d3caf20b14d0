/*
 * Sizes a border line from theme dimensions, with no drawing of its own. setup picks the style and
 * orientation and asks for a new layout; onMeasure then gives a horizontal border the full offered
 * width and a height of the style's size plus a bottom space, or a vertical border the full
 * offered height and a fixed width.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.evrerel.flagship.features.sections.model.BorderStyle;
import com.lorvalor.android.sections.R;

public class CellBorderView extends View {
    private final int borderSizeNone;
    private final int borderSizeHairline;
    private final int borderSizeHairlineTopTable;
    private final int borderSizeHairlineThick;
    /**
     * Extra height under every horizontal border; 50 px when the attribute is absent.
     */
    private final int borderBottomSpace;
    /**
     * Width of a vertical border; 1 px when the attribute is absent.
     */
    private final int borderSizeOpposite;
    private BorderStyle borderStyle;
    /**
     * False until setup is called, so a view that was never set up is measured as vertical.
     */
    private boolean horizontal;

    public CellBorderView(final Context context) {
        this(context, null);
    }

    public CellBorderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellBorderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final Resources.Theme theme = context.getTheme();
        // The array is recycled in finally even when a read throws.
        final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.CellBorderView, 0, 0);

        try {
            borderSizeNone = a.getDimensionPixelSize(R.styleable.CellBorderView_bottom_border_size_none, 0);
            borderSizeHairline = a.getDimensionPixelSize(R.styleable.CellBorderView_bottom_border_size_hairline, 0);
            borderSizeHairlineTopTable = a.getDimensionPixelSize(R.styleable.CellBorderView_bottom_border_size_hairline_top_table, 0);
            borderSizeHairlineThick = a.getDimensionPixelSize(R.styleable.CellBorderView_bottom_border_size_thick, 0);
            borderSizeOpposite = a.getDimensionPixelSize(R.styleable.CellBorderView_vertical_size, 1);
            borderBottomSpace = a.getDimensionPixelSize(R.styleable.CellBorderView_bottom_space, 50);
        } finally {
            a.recycle();
        }
    }

    public void setup(final BorderStyle borderStyle, final boolean horizontal) {
        this.horizontal = horizontal;
        this.borderStyle = borderStyle;
        // Both calls are needed because the measured size depends on the style and orientation
        // just set.
        this.invalidate();
        this.requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The size found by super is replaced below by setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width;
        int height;
        if (horizontal) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            // E.g. a style size of 2 px with the default space of 50 gives a height of 52.
            height = getHeight(borderStyle) + borderBottomSpace;

        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = borderSizeOpposite;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * A null or unlisted style gives 0, which leaves only the bottom space.
     */
    private int getHeight(final BorderStyle borderStyle) {
        if (borderStyle == null) {
            return 0;
        }
        switch (borderStyle) {
            case BORDER_BOTTOM_STYLE_THICK:
                return borderSizeHairlineThick;
            case BORDER_BOTTOM_STYLE_HAIRLINE_TOP_TABLE:
                return borderSizeHairlineTopTable;
            case BORDER_BOTTOM_STYLE_NONE:
                return borderSizeNone;
            case BORDER_BOTTOM_STYLE_HAIRLINE:
                return borderSizeHairline;
            default:
                return 0;
        }
    }
}
