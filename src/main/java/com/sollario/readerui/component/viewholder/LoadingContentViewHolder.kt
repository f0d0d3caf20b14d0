package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.ProgressBar
import com.sollario.readerui.R

/**
 * Extends ContentViewHolder with a touch blocker and a loading spinner
 */
class LoadingContentViewHolder(view: View, clickListener: View.OnClickListener, val blockedClickedListener: View.OnClickListener? = null) : ContentViewHolder(view, clickListener) {

    /**
     * Runs from the base constructor. The touch blocker is looked up here, and the listener is
     * applied again in the init block below.
     */
    override fun init(v: View) {
        super.init(v)

        mTouchBlocker = v.findViewById<View>(R.id.ps_item_touchBlocker)
        mTouchBlocker?.setOnClickListener(blockedClickedListener)
        mLoadingSpinner = v.findViewById<ProgressBar>(R.id.ps_item_progressSpinner)
    }

    var mTouchBlocker: View? = null
    var mLoadingSpinner: ProgressBar? = null

    init {
        // init(v) runs from the super constructor, before blockedClickedListener is assigned
        mTouchBlocker?.setOnClickListener(blockedClickedListener)
    }

}
