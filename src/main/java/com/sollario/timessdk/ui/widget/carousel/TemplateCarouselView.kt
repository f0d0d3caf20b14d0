/*
 * Horizontal carousel of page images that gives its parent ImageCarouselView a
 * TemplatePageBrowserAdapter, a non-reversed horizontal LinearLayoutManager and a
 * SeparatorDecoration. Display settings live in fields and are pushed into the adapter both when
 * it is built and whenever a setter runs, so settings can be applied before or after the adapter
 * exists. Scroll changes are reported to the main-image listener with the first visible position.
 */
package com.sollario.timessdk.ui.widget.carousel

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.configlib.model.StyleSettings
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.widget.ImageCarouselView
import com.sollario.timessdk.R
import com.sollario.timessdk.ui.adapter.carousel.TemplatePageBrowserAdapter

/**
 * The recyclerview showing the page images as a carousel
 */
open class TemplateCarouselView : ImageCarouselView {

    protected var mStyle: StyleSettings? = null
    protected var applyHeadlineResizing: Boolean = false
    protected var showPageTitle: Boolean = true
    /**
     * Adapter positions of the first pages of sections, read once when the decoration is created;
     * null draws no separators.
     */
    var separatorPositions: List<Int>? = null

    constructor(
        context: Context
    ) : super(
        context
    )

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(
        context,
        attrs
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Each new adapter gets the settings stored so far, so values set before the adapter existed
     * are not lost.
     */
    override fun getCarouselAdapter(imageOptions: ImageOptions?): ImageCarouselAdapter {
        val adapter = TemplatePageBrowserAdapter(imageOptions)
        adapter.setStyle(mStyle)
        adapter.applyHeadlineResizing = applyHeadlineResizing
        adapter.showPageTitles = showPageTitle
        return adapter
    }

    override fun createLayoutManager(context: Context): LinearLayoutManager {
        return LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )
    }

    override fun updateScrolledPosition() {
        try {
            // Returns -1 (RecyclerView.NO_POSITION) when no item is visible, which the check below
            // skips.
            val position = mLayoutManager.findFirstVisibleItemPosition()
            if (position > -1 && mOnMainImageChangedListener != null) {
                mOnMainImageChangedListener.onMainImageChanged(
                    position,
                    mIsUserScrolling || mIsUserClick
                )
            }
        } catch (t: Throwable) {
            // Any failure is reported as a ContentException instead of propagating to the caller.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    t
                )
            )
        }
    }

    /**
     * Null is stored and forwarded as is. The as? cast skips forwarding while the adapter is
     * missing or of another type, and the value then waits for getCarouselAdapter.
     */
    fun setStyle(style: StyleSettings?) {
        mStyle = style
        (mImageCarouselAdapter as? TemplatePageBrowserAdapter)?.setStyle(style)
    }

    fun setApplyHeadlineResize(apply: Boolean) {
        applyHeadlineResizing = apply
        (mImageCarouselAdapter as? TemplatePageBrowserAdapter)?.applyHeadlineResizing =
            applyHeadlineResizing
    }

    fun setShowPageTitles(show: Boolean) {
        showPageTitle = show
        (mImageCarouselAdapter as? TemplatePageBrowserAdapter)?.showPageTitles = show
    }

    /**
     * The decoration holds the list reference present now, so assigning separatorPositions later
     * does not reach a decoration that already exists.
     */
    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return SeparatorDecoration(
            context,
            R.drawable.section_separator_shape_decoration_right,
            R.drawable.section_separator_shape_decoration_left,
            separatorPositions
        )
    }

}
