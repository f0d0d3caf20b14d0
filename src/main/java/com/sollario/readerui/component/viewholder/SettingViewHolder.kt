/*
 * Holds the views of a settings row: icon, title, description, next arrow, toggle switch and
 * custom text, each looked up by resource id in init when the holder is built. Views missing from
 * a row's layout stay null, so callers must null-check each one. Any Throwable during lookup is
 * wrapped in a ContentException and reported through NewsstandManager.
 */
package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH
import com.sollario.readerui.component.NewsstandManager

/**
 * SettingViewHolder Contains Items for displaying Settings items.
 */
open class SettingViewHolder : BaseRecyclerViewVH {
    companion object {
        val TAG = SettingViewHolder::class.java.simpleName
    }

    /**
     * Both constructors run init after this class's property initializers, so the stored views
     * keep their looked-up values.
     */
    constructor(itemView: View) : super(itemView) {
        init(itemView)
    }

    constructor(itemView: View, onClickListener: View.OnClickListener?) : super(itemView, onClickListener) {
        init(itemView)
    }

    /**
     * init anything that relates to your layout below
     */
    override fun init(itemView: View) {
        super.init(itemView)
        try {
            mIcon = itemView.findViewById(com.sollario.readerui.R.id.ps_settings_icon)
            mTitle = itemView.findViewById(com.sollario.readerui.R.id.ps_settings_title)
            mDescription = itemView.findViewById(com.sollario.readerui.R.id.ps_settings_desc)
            mNextIcon = itemView.findViewById(com.sollario.readerui.R.id.ps_settings_nextIcon)
            mToggleSwitch = itemView.findViewById(com.sollario.readerui.R.id.ps_settings_toggleSwitch)
            mCustomText = itemView.findViewById(com.sollario.readerui.R.id.ps_settings_customText)
        } catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    var mIcon: ImageView? = null
    var mTitle: TextView? = null
    var mDescription: TextView? = null
    var mNextIcon: ImageView? = null
    var mToggleSwitch: SwitchCompat? = null
    var mCustomText: TextView? = null
}
