package com.sollario.timessdk.ui.widget.carousel

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import com.sollario.reader_sdk.component.listener.IBrowsable

/**
 * Carousel of the editions browser. It keeps the pages already opened (by position) and the
 * pullout section being read, so the adapter can mark them.
 */
open class TemplateEditionCarouselView : TemplateCarouselView {

    @JvmField
    var previouslyOpened: SparseArray<ArrayList<IBrowsable>>? = null

    protected var mPulloutSection: String? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun setPreviouslyOpened(opened: SparseArray<ArrayList<IBrowsable>>?) {
        previouslyOpened = opened
        mImageCarouselAdapter?.notifyDataSetChanged()
    }

    fun setPulloutSection(section: String?) {
        mPulloutSection = section
        mImageCarouselAdapter?.notifyDataSetChanged()
    }
}
