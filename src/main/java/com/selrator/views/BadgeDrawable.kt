/*
 * Draws a count badge as a filled circle in the top-right corner of the bounds, with the count
 * centered inside in white bold text. Paints are configured once in init from dimension and color
 * resources. setCount stores the number and its text, then invalidates. draw does nothing when the
 * count is zero or negative.
 */
package com.selrator.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.selrator.maincontroller.R

class BadgeDrawable (val context: Context) : Drawable() {
    private val mBadgePaint = Paint()
    private val mTextPaint = Paint()
    private val mTxtRect = Rect()

    private var mCountText = ""
    private var mTextSize: Float = 0.toFloat()
    private var mPadding: Float = 0.toFloat()

    private var count: Int = 0

    init {
        mTextSize = context.resources.getDimension(R.dimen.mc_badge_text_size)

        mBadgePaint.color = ContextCompat.getColor(context, R.color.mc_badge_color)
        mBadgePaint.isAntiAlias = true
        mBadgePaint.style = Paint.Style.FILL

        mTextPaint.color = Color.WHITE
        mTextPaint.typeface = Typeface.DEFAULT_BOLD
        mTextPaint.textSize = mTextSize
        mTextPaint.isAntiAlias = true
        mTextPaint.textAlign = Paint.Align.CENTER

        // Zero dp converts to zero px, so the radius is just half the text box's diagonal.
        mPadding  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            0f, context.resources.displayMetrics)
    }

    override fun draw(canvas: Canvas) {
        if (count <= 0) return

        val h = bounds.bottom - bounds.top.toFloat()

        val textWidth = mTextPaint.measureText(mCountText)
        val textHeight = mTextPaint.descent() - mTextPaint.ascent()
        // The radius is half the diagonal of the text's width-by-height box plus padding, so the
        // circle encloses that box. For example, width 30 and height 40 give a diagonal of 50 and
        // a radius of 25.
        val radius = (Math.sqrt((textWidth * textWidth + textHeight * textHeight).toDouble()) / 2 + mPadding).toFloat()
        // Offsetting by the radius from the right and top edges makes the circle touch both.
        val cx = bounds.right - radius
        val cy = bounds.top + radius

        canvas.drawCircle(cx, cy, radius, mBadgePaint)

        mTextPaint.getTextBounds(mCountText, 0, mCountText.length, mTxtRect)
        // Center alignment places the text horizontally at cx. Adding half the glyph bounds'
        // height lowers the baseline so the digits sit roughly centered on cy.
        canvas.drawText(mCountText, cx , cy + ((mTxtRect.bottom - mTxtRect.top) / 2f), mTextPaint)
    }

    fun setCount(count: Int) {
        this.count = count
        mCountText = count.toString()
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun setColorFilter(cf: ColorFilter?) {

    }
}
