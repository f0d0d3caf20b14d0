/*
 * Draws horizontal bars on top of the list after its rows are drawn, choosing each bar by the
 * child's tag: a 1-pixel line under each result row and a 4-pixel band across the top of each
 * section label. Children with other tags get no bar.
 */
package com.evrerel.flagship.features.search

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Draws divider lines in the given color.
 */
class DividerDecoration(color: Int) : RecyclerView.ItemDecoration() {

    private val paint: Paint = Paint()

    init {
        paint.color = color
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        var position = parent.childCount - 1
        for (i in 0..position) {
            val child = parent.getChildAt(i)
            if (child.tag is SearchAdapter.ResultItemTag) {
                // Adding translationY keeps the bar attached to a child that is being moved by an
                // animation, not to its resting layout position.
                val y = child.bottom + child.translationY
                c.drawRect(0f, y, c.width.toFloat(), y + 1, paint)
            } else if (child.tag is SearchAdapter.SectionLabelTag) {
                val y = child.top + child.translationY.toFloat()
                c.drawRect(0f, y, c.width.toFloat(), y + 4, paint)
            }
        }
    }
}
