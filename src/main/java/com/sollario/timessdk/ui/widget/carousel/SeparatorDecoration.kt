package com.sollario.timessdk.ui.widget.carousel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * An `ItemDecoration` that draws separator drawables directly on the
 * edges of item views at section boundaries.
 *
 *  - `R.drawable.section_separator_shape_decoration_right`: drawn flush
 *    against the TRAILING edge of the page before a section start.
 *  - `R.drawable.section_separator_shape_decoration_left`: drawn flush
 *    against the LEADING edge of the section-start page.
 *
 * For any given boundary between page `i` (last page of section X) and
 * page `i + 1` (first page of section Y, listed in `separatorPositions`):
 *  - Page `i` gets the RIGHT-half drawable drawn at its trailing edge.
 *  - Page `i + 1` gets the LEFT-half drawable drawn at its leading edge.
 * [getItemOffsets] reserves the space for both drawables.
 */
open class SeparatorDecoration(
        context: Context,
        rightHalfResId: Int,
        leftHalfResId: Int,
        private val separatorPositions: List<Int>?
) : DividerItemDecoration(context, RecyclerView.HORIZONTAL) {

    /**
     * Reused for every child in onDraw so no Rect is allocated per frame; each
     * getDecoratedBoundsWithMargins call overwrites it.
     */
    private val mBounds = Rect()
    private val rightHalfDrawable: Drawable? = ContextCompat.getDrawable(context, rightHalfResId)
    private val leftHalfDrawable: Drawable? = ContextCompat.getDrawable(context, leftHalfResId)

    override fun onDraw(
            c: Canvas,
            parent: RecyclerView,
            state: RecyclerView.State
    ) {
        // Without a layout manager there are no decorated bounds to measure, so nothing is drawn.
        val layoutManager = parent.layoutManager ?: return
        drawSeparator(c, parent, layoutManager)
    }

    private fun drawSeparator(canvas: Canvas, parent: RecyclerView, layoutManager: RecyclerView.LayoutManager) {
        // Paired with restore() below so the padding clip does not affect later drawing on this
        // canvas.
        canvas.save()
        // With clipToPadding the separators span only the padded height; otherwise they span the
        // full view height.
        val (top, bottom) = if (parent.clipToPadding) {
            val top = parent.paddingTop
            val bottom = parent.height - parent.paddingBottom
            canvas.clipRect(parent.paddingLeft, top, parent.width - parent.paddingRight, bottom)
            top to bottom
        } else {
            0 to parent.height
        }

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val adapterPosition = parent.getChildAdapterPosition(child)
            // Views being removed or animated out have no adapter position and are skipped.
            if (adapterPosition == RecyclerView.NO_POSITION) continue

            if (shouldDrawRightHalf(adapterPosition)) {
                rightHalfDrawable?.apply {
                    layoutManager.getDecoratedBoundsWithMargins(child, mBounds)
                    // Adding translationX keeps the separator on the item while it animates.
                    // Example: right 500, translationX 12.4 and an 8px drawable give bounds
                    // 504..512.
                    val right = mBounds.right + child.translationX.roundToInt()
                    setBounds(right - intrinsicWidth, top, right, bottom)
                    draw(canvas)
                }
            }

            if (shouldDrawLeftHalf(adapterPosition)) {
                leftHalfDrawable?.apply {
                    layoutManager.getDecoratedBoundsWithMargins(child, mBounds)
                    val left = mBounds.left + child.translationX.roundToInt()
                    setBounds(left, top, left + intrinsicWidth, bottom)
                    draw(canvas)
                }
            }
        }
        canvas.restore()
    }

    override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
    ) {
        val adapterPosition = parent.getChildAdapterPosition(view)
        if (adapterPosition == RecyclerView.NO_POSITION) {
            // Clears any offsets left in the reused rect, so an unbound view reserves no space.
            outRect.setEmpty()
            return
        }
        // The reserved widths match the drawn widths; a drawable that failed to load reserves 0.
        val reserveLeft =
            if (shouldDrawLeftHalf(adapterPosition)) leftHalfDrawable?.intrinsicWidth ?: 0 else 0
        val reserveRight =
            if (shouldDrawRightHalf(adapterPosition)) rightHalfDrawable?.intrinsicWidth ?: 0 else 0
        outRect.set(reserveLeft, 0, reserveRight, 0)
    }

    /**
     * Draw the separator at the TRAILING edge of this page -
     * i.e. the next page is the first page of a new section.
     */
    private fun shouldDrawRightHalf(adapterPosition: Int): Boolean {
        // If the list holds p, the page at p - 1 gets the right half. A 0 in the list has no page
        // before it, so only the left half is drawn.
        return separatorPositions != null && separatorPositions.contains(adapterPosition + 1)
    }

    /**
     * Draw the separator at the LEADING edge of this page -
     * this page itself is the first page of a new section.
     */
    private fun shouldDrawLeftHalf(adapterPosition: Int): Boolean {
        return separatorPositions != null && separatorPositions.contains(adapterPosition)
    }
}
