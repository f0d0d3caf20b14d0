/*
 * Lays out one child side view and draws paragraph text with a TextFlow that leaves room for it.
 * onMeasure sizes the side view to half the content width, or the full width with float position
 * 0. It then passes the measured box plus obstruction padding to the flow and takes the taller of
 * text and box as the height. onLayout places the side view at the top left or top right, and
 * onDraw paints the flow built during measuring. needMoreText re-measures at the current width so
 * a caller can test whether the text still fits beside the side view.
 */
package com.evrerel.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.evrerel.text.GlobalFontAdjustmentSpan;

/**
 * An article block with a side view (media) floated left or right at half the width and the
 * paragraph text flowing around it. Float position 0 puts the side view full width above the
 * text.
 */
public class ArticleFlowableView extends ViewGroup {

    /**
     * Text size in sp, before the global font adjustment factor is applied in onMeasure.
     */
    private static final float BASE_TEXT_SP = 18f;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final TextFlow flow = new TextFlow();
    private final int obstructionPadding;
    private final int minSideTextWidth;
    private final float baseTextSize;
    private View sideView;
    private CharSequence text = "";
    private int floatPosition = TextFlow.FLOAT_LEFT;
    private boolean measureSideView = true;

    public ArticleFlowableView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default, and the text is drawn there.
        setWillNotDraw(false);
        obstructionPadding = getResources().getDimensionPixelSize(R.dimen.default_article_obstruction_padding);
        minSideTextWidth = getResources().getDimensionPixelSize(R.dimen.flowable_text_view_default_min_text_width);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        ColorStateList color = a.getColorStateList(0);
        a.recycle();
        // Falls back to opaque black when the theme has no primary text colour.
        paint.setColor(color != null ? color.getDefaultColor() : 0xff000000);
        baseTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, BASE_TEXT_SP, getResources().getDisplayMetrics());
    }

    public void addSideView(View view) {
        // Only one side view is kept: the previous one is detached before the new one is added.
        if (sideView != null) {
            removeView(sideView);
        }
        sideView = view;
        addView(view);
    }

    /**
     * -1 floats the side view left, 1 right, 0 puts it above the text.
     */
    public void setFloatPosition(int floatPosition) {
        this.floatPosition = floatPosition;
        requestLayout();
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    /**
     * When false, onMeasure keeps the side view's last measurement and only lays out the text.
     */
    public void setMeasureSideView(boolean measureSideView) {
        this.measureSideView = measureSideView;
    }

    /**
     * True while all the text still fits beside the side view, so more text can be added; the
     * given height is the height the block was first measured at.
     */
    public boolean needMoreText(int availableHeight) {
        // Measuring with an unspecified height lets the flow take its natural height at the width
        // from the last layout, so the check sees all of the text.
        measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        return flow.isAllBeside() && flow.getHeight() + getPaddingTop() + getPaddingBottom() < availableHeight;
    }

    private int boxWidth() {
        // A missing or GONE side view gives a zero box, so the text gets the full width. Otherwise
        // the box is the side view's measured size plus obstructionPadding.
        return sideView == null || sideView.getVisibility() == GONE ? 0 : sideView.getMeasuredWidth() + obstructionPadding;
    }

    private int boxHeight() {
        return sideView == null || sideView.getVisibility() == GONE ? 0 : sideView.getMeasuredHeight() + obstructionPadding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        // A side view with zero measured width is measured even when measureSideView is false, so
        // the first pass has a size to reuse.
        if (sideView != null && (measureSideView || sideView.getMeasuredWidth() == 0)) {
            // For example, 600 px of content gives a 300 px side view when floated and a 600 px
            // one with FLOAT_NONE.
            int sideWidth = floatPosition == TextFlow.FLOAT_NONE ? contentWidth : contentWidth / 2;
            sideView.measure(MeasureSpec.makeMeasureSpec(sideWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        }
        // Set on every measure, so a changed global adjustment takes effect on the next layout.
        paint.setTextSize(baseTextSize * GlobalFontAdjustmentSpan.fontSizeAdjustment);
        // With FLOAT_NONE the box spans the whole content width, leaving no width beside it for
        // text.
        int boxWidth = floatPosition == TextFlow.FLOAT_NONE ? contentWidth : boxWidth();
        flow.build(text, paint, contentWidth, boxWidth, boxHeight(), floatPosition, minSideTextWidth,
                Layout.Alignment.ALIGN_NORMAL, 0, 1, Integer.MAX_VALUE);
        // Taking the max keeps a tall side view from being cut off when the text is short. For
        // example, 200 px of text beside a 350 px box (side view plus obstruction padding) gives
        // 350 px plus vertical padding.
        int height = Math.max(flow.getHeight(), boxHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (sideView != null) {
            // Float left and FLOAT_NONE both put the side view at the left padding; only
            // FLOAT_RIGHT anchors it to the right edge.
            int left = floatPosition == TextFlow.FLOAT_RIGHT
                    ? r - l - getPaddingRight() - sideView.getMeasuredWidth()
                    : getPaddingLeft();
            sideView.layout(left, getPaddingTop(), left + sideView.getMeasuredWidth(),
                    getPaddingTop() + sideView.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The flow comes from the last onMeasure and is offset by the padding. The side view is
        // drawn separately, as a child of the ViewGroup.
        flow.draw(canvas, getPaddingLeft(), getPaddingTop());
    }
}
