/*
 * Holds the views of a content list item, looked up by resource id once when the holder is built
 * and cleared for reuse by recycleViewHolder. Both constructors call init, which finds the image,
 * title, timestamp, download button and date picker views and applies the optional title and
 * button colors; subclasses override init, call super first and add their own lookups. Any
 * Throwable in init or in recycling is wrapped in a ContentException and reported through
 * NewsstandManager instead of being thrown, so a layout that lacks a view leaves that field null
 * rather than crashing the list.
 */
package com.sollario.readerui.component.viewholder

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.widget.PSDownloadButton

/**
 * Reusable ViewHolder for content items
 */
open class ContentViewHolder : BaseRecyclerViewVH {
    companion object {
        /**
         * Source label passed to every ContentException this class reports.
         */
        val TAG = ContentViewHolder::class.java.simpleName
    }

    open var mImageView: ImageView? = null
    open var text: TextView? = null
    open var subText: TextView? = null

    /**
     * Null when the layout has no download button; init and recycleViewHolder check for that
     * before using it.
     */
    open var mDownloadsBtn: PSDownloadButton? = null

    /**
     * The date picker parts are looked up inside this container, so all of them stay null when the
     * layout lacks it.
     */
    open var mDatePickerContainer: View? = null
    open var mDatePickerBtn1: ViewGroup? = null
    open var mDatePickerBtn1Icon: ImageView? = null
    open var mDatePickerBtn1Text: TextView? = null
    open var mDatePickerBtn2: TextView? = null
    open var mDatePickerBtnClear: ImageView? = null


    /**
     * Placeholder to set on the image placeholder (if the image was not yet loaded into the view)
     */
    protected open var mPlaceholder: Int = 0

    /**
     * the title text color, applied when non-zero.
     */
    protected open var mTextColor: Int = 0
    /**
     * Tint for the download button background, applied in init only when non-zero.
     */
    protected open var mButtonColor: Int = 0

    /**
     * Runs after this class's property initializers, so the views that init stores are not reset
     * to their null defaults.
     */
    constructor(view: View) : super(view) {
        init(view)
    }

    constructor(itemView: View, onClickListener: View.OnClickListener?) : super(itemView, onClickListener) {
        init(itemView)
    }

    /**
     * init anything that relates to your layout below
     */
    override fun init(v: View) {
        super.init(itemView)
        try {
            mImageView = v.findViewById(com.sollario.readerui.R.id.imageView)

            text = v.findViewById(com.sollario.readerui.R.id.textView)
            if (text != null) {
                if (mTextColor != 0 && text != null) {
                    text?.setTextColor(mTextColor)
                }
            }

            subText = v.findViewById(com.sollario.readerui.R.id.timeStamp)
            mPlaceholder = R.drawable.cover_placeholder

            mDownloadsBtn = v.findViewById(com.sollario.readerui.R.id.ps_item_downloadButton)
            // SRC_ATOP paints the color only over the background's existing pixels, so the
            // background keeps its shape.
            if (mDownloadsBtn != null && mButtonColor != 0 && mDownloadsBtn?.getBackground() != null) {
                mDownloadsBtn?.getBackground()?.setColorFilter(mButtonColor, PorterDuff.Mode.SRC_ATOP)
            }

            mDatePickerContainer = v.findViewById(com.sollario.readerui.R.id.date_picker)
            mDatePickerBtn1 = mDatePickerContainer?.findViewById(com.sollario.readerui.R.id.date_picker_btn_1)
            mDatePickerBtn1Icon = mDatePickerBtn1?.findViewById(com.sollario.readerui.R.id.date_picker_btn_1_icon)
            mDatePickerBtn1Text = mDatePickerBtn1?.findViewById(com.sollario.readerui.R.id.date_picker_btn_1_text)
            mDatePickerBtn2 = mDatePickerContainer?.findViewById(com.sollario.readerui.R.id.date_picker_btn_2)

            mDatePickerBtnClear = mDatePickerContainer?.findViewById(com.sollario.readerui.R.id.date_picker_btn_clear)

        } catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    override fun recycleViewHolder() {
        super.recycleViewHolder()
        try {
            // Clears per-item state so the reused view shows nothing of its previous item; a
            // non-empty image URL tag marks a load that still has to be cancelled through the
            // content manager.
            itemView.setTag(com.sollario.readerui.R.id.tag_metaPosition, null)

            if (mImageView != null) {
                val tag = mImageView?.getTag(com.sollario.readerui.R.id.tag_imageUrl)
                if (tag != null && tag is String && tag.length > 0)
                    ReaderManagerInstance.getInstance().getContentManager().cancel(tag)
                mImageView?.setTag(com.sollario.readerui.R.id.tag_imageUrl, null)
            }

            if (mDownloadsBtn != null) mDownloadsBtn?.reset()
        } catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = ex
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Listener for clicks on the date picker buttons
     */
    public interface DatePickerClickListener {
        fun onClick(btn1: TextView?, btn2: TextView?, clear: Boolean = false)
    }

}
