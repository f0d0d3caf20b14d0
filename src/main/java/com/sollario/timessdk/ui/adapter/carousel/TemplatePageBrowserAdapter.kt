/*
 * Carousel adapter for a page browser that gives each page a layout and view holder based on its
 * displayName, and styles the text from template font settings. getItemViewType sorts a page into
 * a numeric type code, getLayout turns that code into a layout, and getViewHolder builds the
 * holder, using PopupImageVH for code 5. setStyle stores the StyleSettings and resolves fonts into
 * fields, and getViewHolder reads those fields, so setStyle should run before holders are created.
 * setStyle, bindPageNumber and getViewHolder catch any Throwable and report it as a
 * ContentException instead of letting it propagate.
 */
package com.sollario.timessdk.ui.adapter.carousel

import android.graphics.Color
import android.graphics.Typeface
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.sollario.configlib.model.StyleSettings
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.reader_sdk.util.PSLanguageTranslations
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

open class TemplatePageBrowserAdapter : ImageCarouselAdapter {

    constructor(options: ImageOptions?) : super(options)

    constructor(options: ImageOptions?, itemClickListener: View.OnClickListener?) : super(options, itemClickListener)

    protected var mStyling: StyleSettings? = null
    /**
     * Resolved in setStyle from the FONT_TITLE and FONT_SUBTITLE entries; stays null until
     * setStyle runs.
     */
    protected var mTitleTypeface: Typeface? = null
    protected var mSubTitleTypeface: Typeface? = null

    protected var showPageTitle: Boolean = true

    /**
     * Sets the pages style and fonts
     * @param highlightColor the style to apply to the views
     */
    fun setStyle(highlightColor: StyleSettings?) {
        mStyling = highlightColor

        // The four lookups run in order inside one try, so a throw in one leaves that font and all
        // later ones at their previous values, and the error is reported instead of propagating.
        try {
            // If the SDK instance or styling manager is missing, the field becomes null; a missing
            // style or fontMap entry instead passes a null name to getFont.
            mPrimaryFont = SdkManagerInstance.getInstance()?.getReaderManager()?.stylingManager?.getFont(mStyling?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_HEADLINE)?.name);
            mSecondaryFont = SdkManagerInstance.getInstance()?.getReaderManager()?.stylingManager?.getFont(mStyling?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_SUBHEADLINE)?.name)
            mTitleTypeface = SdkManagerInstance.getInstance()?.getReaderManager()?.stylingManager?.getFont(mStyling?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.name)
            mSubTitleTypeface = SdkManagerInstance.getInstance()?.getReaderManager()?.stylingManager?.getFont(mStyling?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_SUBTITLE)?.name)
        } catch (ex: Throwable) {
            com.sollario.reader_sdk.ReaderManager.reportError(ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    public fun setShowPageTitles(show : Boolean) {
        showPageTitle = show
    }

    override fun bindPageNumber(holder: RecyclerView.ViewHolder, position: Int, translations: PSLanguageTranslations?, page: PageBrowserPage?) {
        try {
            // Only ImageViewHolder holders that have a pageNumber view are touched; any other
            // holder is left as it was bound.
            if(holder is ImageViewHolder && holder.pageNumber != null) {
                if (mShowPageNumbers) {
                    // The label falls back from date to name to number text; e.g. a page with no
                    // date, a null name and number 12 shows "12", and a page with none of these
                    // gets null text.
                    holder.pageNumber.text = page?.date ?: (page?.name ?: (page?.number?.toString()
                            ?: null));
                } else if (holder.pageNumber.visibility != View.GONE) {
                    holder.pageNumber.visibility = View.GONE
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Maps the codes from getItemViewType: 2 is an article with an image URL, 3 is an advert or
     * other full-image page, 4 is a PDF page, and 5 is an article without a URL; 1 and any other
     * code use the no-text article layout.
     */
    override fun getLayout(viewType: Int): Int {
        return when(viewType) {
            3 -> R.layout.item_template_advert
            4 -> R.layout.item_template_pdf
            2 -> R.layout.item_template_articlepage
            5 -> R.layout.item_template_articlepage_no_image
            else -> R.layout.item_template_articlepage_notext
        }
    }

    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        // Code 5 pages get PopupImageVH; the template headline styling below applies only to
        // PopupImageVH holders.
        if(viewType == 5) {
            vh = PopupImageVH(view, mItemClickListener)
        } else {
            vh = super.getViewHolder(view, viewType)
        }

        try {
            if(vh is PopupImageVH) {
                //Set the font
                vh.headline?.typeface = mSecondaryFont
                vh.pageNumber?.typeface = mSecondaryFont

                // The secondary font is the default; if the template defines a FONT_HEADLINE
                // entry, its size, font and colour override it for the headline, and its size is
                // also applied to the page number.
                mStyling?.fontMap?.let {
                    //set custom fonts defined in template
                    val templateFont = it.get(TemplateConsts.TemplateFonts.FONT_HEADLINE)
                    templateFont?.let {
                        vh.headline?.textSize = templateFont.size.toFloat()
                        vh.headline?.typeface = SdkManagerInstance.getInstance()?.getReaderManager()?.stylingManager?.getFont(templateFont.name)
                        // Color.parseColor throws on a colour string it cannot parse; the catch
                        // below reports that, the size and font already set stay in place, and the
                        // page number size is not applied.
                        ReaderManagerInstance.getInstance()?.stylingManager?.applyTextColor(vh.headline, "reader_text_primary", Color.parseColor(templateFont.color));
                        vh.pageNumber?.textSize = templateFont.size.toFloat()
                    }
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

        return vh
    }

    override fun getItemViewType(position: Int): Int {
        try {
            // The mList item must be a PageBrowserPage; a failed cast or a bad index is caught,
            // and the base adapter's view type is used instead.
            val page = mList[position]
            val templatePage = page as PageBrowserPage
            when(templatePage.displayName) {
                "templateArticle" -> {
                    // A templateArticle with a non-empty url gets code 2 (image layout); a null or
                    // empty url gives code 5, e.g. url "" → 5.
                    if(templatePage.url?.isNotEmpty() == true) {
                        return 2
                    }
                    return 5
                }
                "advert" -> {
                    return 3
                }
                "advert_html" -> {
                    return 3
                }
                "advert_pdf" -> {
                    return 3
                }
                "pdf" -> {
                    return 3
                }
                "replica_pdf_page" -> {
                    return 4
                }
                "page_pdf" -> {
                    return 4
                }
                "jpeg" -> {
                    return 3
                }
                else -> {
                    // Any unrecognised displayName, including null, gets code 1, which uses the
                    // no-text article layout.
                    return 1
                }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        return super.getItemViewType(position)
    }
}
