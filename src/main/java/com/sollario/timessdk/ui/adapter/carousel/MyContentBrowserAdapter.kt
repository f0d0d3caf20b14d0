/*
 * Shows bookmarked pages in a page browser list, with a PDF-page or an article-page bookmark
 * layout chosen by view type. Each holder is styled once when it is created: first icon tint,
 * secondary font and primary text color, then per-role overrides taken from the template font map.
 * At bind time each row gets its section and edition text, and its position is tagged on its icon.
 * That position tag, together with the remove-bookmark action tag set in BookmarkViewHolder.init,
 * gives the adapter's shared click listener both the action and the item.
 */
package com.sollario.timessdk.ui.adapter.carousel

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

class MyContentBrowserAdapter: TemplatePageBrowserAdapter {

    constructor(options: ImageOptions): super(options)
    constructor(options: ImageOptions, itemClickListener: View.OnClickListener?): super( options, itemClickListener)

    /**
     * View type 4 gets the PDF page bookmark layout; every other type gets the article one.
     */
    override fun getLayout(viewType: Int): Int {
        return if(viewType == 4) R.layout.item_template_pdfpage_bookmark else R.layout.item_template_articlepage_bookmark
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base class binds first, and the bookmark fields are filled in on top of its result.
        super.onBindViewHolder(holder, position)
        try {
            if (holder is BookmarkViewHolder) {
                // The position is stored on the icon so the click listener can tell which item's
                // remove-bookmark icon was pressed.
                holder.mIcon?.setTag(com.sollario.reader_sdk.R.id.tag_metaPosition, position)
                // The cast throws if an item is not a PageBrowserPage; the catch below reports
                // that instead of crashing.
                val item = getItems().get(position) as PageBrowserPage
                holder.mSectionName?.setText(item.meta)
                holder.mEditionName?.setText(item.date)
            }
        } catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * The holder is always returned, even when styling fails partway through; steps after the
     * failure are then skipped.
     */
    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        var vh = BookmarkViewHolder(view, mItemClickListener)
        try {
            if (vh.mIcon != null) {
                mStyling?.let {
                    // A non-empty highlightColor tints the icon with that color; otherwise the
                    // styling manager's default for "reader_icon_primary" is used.
                    if (!TextUtils.isEmpty(it.highlightColor)) {
                        ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(vh.mIcon!!, "reader_icon_primary", Color.parseColor(it.highlightColor))
                    } else {
                        ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(vh.mIcon!!, "reader_icon_primary")
                    }
                }
            }
            // Defaults go on first (secondary font and primary text color), so the font map
            // entries below can override them role by role.
            vh.headline?.typeface = mSecondaryFont
            vh.pageNumber?.typeface = mSecondaryFont
            vh.mSectionName?.typeface = mSecondaryFont
            vh.mEditionName?.typeface = mSecondaryFont

            ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(vh.headline, "reader_text_primary")
            ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(vh.mSectionName, "reader_text_primary")
            ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(vh.mEditionName, "reader_text_primary")
            ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(vh.pageNumber, "reader_text_primary")

            // Headline entries style headline, subheadline entries style the section name, and
            // description entries style the edition name.
            mStyling?.let {
                it.fontMap?.let {
                    it.get(TemplateConsts.TemplateFonts.FONT_HEADLINE)?.let {
                        // Color.parseColor throws IllegalArgumentException on a malformed color
                        // string, which ends the styling for this holder.
                        ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(vh.headline, "reader_text_primary", Color.parseColor(it.color))
                        vh.headline?.setTextSize(it.size.toFloat())
                        vh.headline?.setTypeface(SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(it.name))
                    }
                    it.get(TemplateConsts.TemplateFonts.FONT_SUBHEADLINE)?.let {
                        ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(vh.mSectionName, "reader_text_primary", Color.parseColor(it.color))
                        vh.mSectionName?.setTextSize(it.size.toFloat())
                        vh.mSectionName?.setTypeface(SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(it.name))
                    }
                    it.get(TemplateConsts.TemplateFonts.FONT_DESCRIPTION)?.let {
                        ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(vh.mEditionName, "reader_text_primary", Color.parseColor(it.color))
                        vh.mEditionName?.setTextSize(it.size.toFloat())
                        vh.mEditionName?.setTypeface(SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(it.name))
                    }
                }
            }
        } catch (t: Throwable){
            // Styling errors are reported through ReaderManager.reportError, not rethrown.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return vh
    }

    /**
     * Inner class, so its init can reach the enclosing adapter's mItemClickListener.
     */
    inner class BookmarkViewHolder(itemView: View, onClickListener: View.OnClickListener?)
        : PopupImageVH(itemView, onClickListener) {

        var mSectionName: TextView? = null
        var mEditionName: TextView? = null
        var mIcon: AppCompatImageView? = null

        /**
         * Looks up the section, edition and icon views. Any of them may stay null if the layout
         * lacks it, which is why they are used with safe calls.
         */
        override fun init(itemView: View?) {
            super.init(itemView)
            try {
                mSectionName = itemView?.findViewById(R.id.item_template_sectionName) as TextView?
                mEditionName = itemView?.findViewById(R.id.item_template_editionName) as TextView?
                mIcon = itemView?.findViewById(R.id.item_template_icon) as AppCompatImageView?

                mIcon?.setTag(com.sollario.reader_sdk.R.id.tag_itemAction, Action.ActionName.REMOVE_BOOKMARK)
                // The icon shares the adapter's listener; its action tag marks the click as a
                // bookmark removal.
                mIcon?.setOnClickListener(this@MyContentBrowserAdapter.mItemClickListener)
            } catch (t: Throwable){
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            }
        }
    }
}
