/*
 * Draws text itself with a TextFlow, leaving space for a box of a given size at the top left or
 * top right. Constructor attributes fix the line limit, spacing, minimum side text width and box
 * paddings, and the text appearance gives the paint's size and colour. setText, setTextGravity and
 * setFlowObstruction each store their value and request a new layout. In that layout, onMeasure
 * rebuilds the flow, and onDraw then paints it inside the padding.
 */
package com.evrerel.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.evrerel.flagship.features.nightmode.NightModeManager;

/**
 * Text that flows around a box (an image) floated at its top left or top right.
 */
public class FlowableTextView extends View {

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final TextFlow flow = new TextFlow();
    private CharSequence text = "";
    /**
     * The colour from the text appearance, kept so setText can pass it to the night-mode lookup
     * each time.
     */
    private int dayColor;
    private int gravity = Gravity.START;
    private int obstructionWidth;
    private int obstructionHeight;
    private int floatingType = TextFlow.FLOAT_NONE;
    private final int maxLines;
    private final float spacingAdd;
    private final float spacingMult;
    private final int minSideTextWidth;
    private final int obstructionPaddingSide;
    private final int obstructionPaddingBottom;

    public FlowableTextView(Context context) {
        this(context, null);
    }

    public FlowableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr lets a theme style supply these attributes, while values in attrs still
        // take precedence.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowableTextView, defStyleAttr, 0);
        int appearance = a.getResourceId(R.styleable.FlowableTextView_android_textAppearance, 0);
        maxLines = a.getInt(R.styleable.FlowableTextView_android_maxLines, Integer.MAX_VALUE);
        spacingAdd = a.getDimension(R.styleable.FlowableTextView_android_lineSpacingExtra, 0);
        spacingMult = a.getFloat(R.styleable.FlowableTextView_android_lineSpacingMultiplier, 1f);
        minSideTextWidth = a.getDimensionPixelSize(R.styleable.FlowableTextView_minSideTextWidth,
                getResources().getDimensionPixelSize(R.dimen.flowable_text_view_default_min_text_width));
        // One shared padding is the default for both the side and bottom paddings below, and each
        // can be set on its own.
        int padding = a.getDimensionPixelSize(R.styleable.FlowableTextView_obstructionPadding,
                getResources().getDimensionPixelSize(R.dimen.flowable_layout_default_obsruction_padding));
        obstructionPaddingSide = a.getDimensionPixelSize(R.styleable.FlowableTextView_obstructionPaddingSide, padding);
        obstructionPaddingBottom = a.getDimensionPixelSize(R.styleable.FlowableTextView_obstructionPaddingBottom, padding);
        a.recycle();
        applyAppearance(context, appearance);
    }

    private void applyAppearance(Context context, int appearance) {
        // Defaults of 14 sp and opaque black hold when no appearance is given, or when it sets no
        // size or colour.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setColor(0xff000000);
        if (appearance != 0) {
            TypedArray a = context.obtainStyledAttributes(appearance, new int[]{android.R.attr.textSize, android.R.attr.textColor});
            // Only size and colour are read from the appearance. The colour list's default is
            // used, so state-dependent colours collapse to one.
            paint.setTextSize(a.getDimension(0, paint.getTextSize()));
            ColorStateList color = a.getColorStateList(1);
            if (color != null) {
                paint.setColor(color.getDefaultColor());
            }
            a.recycle();
        }
        dayColor = paint.getColor();
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        // The colour is looked up again on each setText, with dayColor as input, so it changes
        // only when text is set.
        paint.setColor(NightModeManager.getTextColor(getContext(), dayColor));
        requestLayout();
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    public void setTextGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
        invalidate();
    }

    /**
     * The box to flow around, in px; floatingType -1 floats it left, 1 right, 0 means no box beside
     * the text. Side and bottom paddings are added to a non-empty box.
     */
    public void setFlowObstruction(int width, int height, int floatingType) {
        // Zero or negative sizes give an empty box with no padding. For example, a 120 × 80 px
        // image with 8 px paddings becomes a 128 × 88 px box.
        this.obstructionWidth = width > 0 ? width + obstructionPaddingSide : 0;
        this.obstructionHeight = height > 0 ? height + obstructionPaddingBottom : 0;
        this.floatingType = floatingType;
        requestLayout();
        invalidate();
    }

    private Layout.Alignment alignment() {
        // START and END are checked first because they are relative. They map to ALIGN_NORMAL and
        // ALIGN_OPPOSITE, which follow the layout direction.
        int relative = gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
        if (relative == Gravity.START || relative == Gravity.END) {
            return relative == Gravity.END ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        }
        // Absolute gravity is resolved against the layout direction. CENTER_HORIZONTAL centres the
        // text, RIGHT gives ALIGN_OPPOSITE, and anything else gives ALIGN_NORMAL.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.CENTER_HORIZONTAL) {
            return Layout.Alignment.ALIGN_CENTER;
        }
        return horizontal == Gravity.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        // With no width constraint, the view asks for all the text on one line plus the box and
        // padding. For example, 300 px of text, a 128 px box and 16 px of padding ask for 444 px.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) Math.ceil(paint.measureText(text, 0, text.length())) + obstructionWidth + horizontalPadding
                : MeasureSpec.getSize(widthMeasureSpec);
        flow.build(text, paint, width - horizontalPadding, obstructionWidth, obstructionHeight,
                floatingType, minSideTextWidth, alignment(), spacingAdd, spacingMult, maxLines);
        // Height comes only from what the flow reports; the box height is not added separately
        // here, unlike in ArticleFlowableView.
        int height = flow.getHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the flow built in the last onMeasure.
        flow.draw(canvas, getPaddingLeft(), getPaddingTop());
    }
}
