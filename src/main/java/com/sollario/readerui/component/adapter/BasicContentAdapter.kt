/*
 * Binds items of a generic edition type into `ContentViewHolder` rows of a `RecyclerView`, leaving
 * item data and download or delete behaviour to subclasses through abstract methods. The
 * constructor copies text and button colours from the reader config's archive settings into
 * companion fields and asks the subclass for an image height. Each bind fills the title and
 * subtitle, posts a cover image load, wires the download button to the subclass handlers, and
 * styles the date-picker header. That header's text and visibility come from `mDateFormatted` and
 * `mShowDatePicker`. Image results come back through the image manager's listener to
 * `onImageDownloaded` or `onImageFailed`. Almost every method catches `Throwable` and passes it to
 * `NewsstandManager.reportError`, so failures are reported rather than thrown to the caller.
 */
package com.sollario.readerui.component.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.styling.IStylingManager
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.reader_sdk.widget.TopCropImageView
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * EDITION_TYPE is the item type held in the base adapter's `mList`; subclasses turn an item into a
 * title, subtitle, image URL and local image path, and react to download clicks and deletions.
 */
abstract class BasicContentAdapter<EDITION_TYPE>(
    clickListener: View.OnClickListener,
    protected open val mBlockedClickListener: View.OnClickListener? = null,
    protected open val datePickerClickListener: ContentViewHolder.DatePickerClickListener? = null
) : BaseRecyclerViewAdapter<EDITION_TYPE, ContentViewHolder>(clickListener) {
    /**
     * The colours live in the companion object, so they are shared by every instance of every
     * subclass, and each construction that finds archive settings overwrites the values the others
     * see.
     */
    companion object {
        val TAG = "PS_BasicContentAdapter"

        @ColorInt
        protected var mTextColor = 0

        @ColorInt
        protected var mButtonColor = 0

        @ColorInt
        protected var mButtonTextColor = 0
    }

    /**
     * `mItemState` maps a string key to this state; `freshHashMaps` replaces it with an empty map.
     */
    enum class ITEM_STATE {
        DELETING
    }

    /**
     * `mImageHeight` is assigned in `init` from `getImageHeight()`, which runs during base-class
     * construction before any subclass property initializers, so an override must not rely on
     * subclass fields.
     */
    protected open var mImageHeight: String? = null
    protected var mItemState: HashMap<String, ITEM_STATE>? = null
    open var mPublicationsMap: Map<String, EDITION_TYPE>? = null

    /**
     * All three formats stay null until `setDateFormats` supplies them, and `getFormattedDate`
     * returns its input unchanged while the input or output format is still null.
     */
    protected open var mInputDateFormat: SimpleDateFormat? = null
    protected open var mInputSecondDateFormat: SimpleDateFormat? = null
    protected open var mOutputDateFormat: SimpleDateFormat? = null
    protected open var mShowDatePicker: Boolean = false
    protected open var mDateFormatted: String? = null

    protected open var mImageScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER

    open var mLoadingItem = -1
    /**
     * These drawables are copied into a button only when a holder is created, so they must be set
     * before holders exist; holders that already exist keep the images they were given.
     */
    open var mDownloadImage: Drawable? = null
    open var mDownloadCompleteImage: Drawable? = null
    open var mDownloadSelectorImage: Drawable? = null

    /**
     * Reporting instead of rethrowing lets the adapter finish construction even when the config
     * lookup fails; with no config or no archive settings, the shared colours keep their previous
     * values.
     */
    init {
        try {
            freshHashMaps()

            // Get set colors from config
            val config: PSConfig? = ReaderManagerInstance.getInstance().configManager.config;
            if (config != null) {
                val settings = config.archive?.settings
                if (settings != null) {
                    mTextColor = settings.textColor
                    mButtonColor = settings.buttonColor
                    mButtonTextColor = settings.buttonTextColor
                }
            }
            mImageHeight = getImageHeight()
        } catch (t: Throwable) {
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Unlike `setImageScaleType`, this does not call `notifyDataSetChanged`, so the new label
     * shows only when rows are next bound.
     */
    open fun setDateFormatted(date: String?) {
        try {
            mDateFormatted = date
        } catch (t: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    /**
     * Also does not rebind, so the container's visibility changes on the next bind of each row.
     */
    open fun setShowDatePicker(show: Boolean) {
        try {
            mShowDatePicker = show
        } catch (t: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    open fun setImageScaleType(scaleType: ImageView.ScaleType) {
        try {
            mImageScaleType = scaleType
            // Rebind all items so the new scale type is applied
            notifyDataSetChanged()
        } catch (t: Throwable) {
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * An empty pattern leaves the matching format as it was, so callers can replace one format
     * without resetting the others.
     */
    open fun setDateFormats(
        inputFormat: String,
        inputSecondFormat: String,
        outputFormat: String
    ) {
        try {
            if (!TextUtils.isEmpty(inputFormat)) {
                mInputDateFormat = SimpleDateFormat(inputFormat, Locale.getDefault())
                // Only the primary input format is parsed as GMT; the fallback and output formats
                // use the device's default time zone.
                mInputDateFormat?.timeZone = TimeZone.getTimeZone("GMT")
            }
            if (!TextUtils.isEmpty(inputSecondFormat)) {
                mInputSecondDateFormat = SimpleDateFormat(inputSecondFormat, Locale.getDefault())
            }
            if (!TextUtils.isEmpty(outputFormat)) {
                mOutputDateFormat = SimpleDateFormat(outputFormat, Locale.getDefault())
            }
        } catch (t: Throwable) {
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Tries the primary input format first. `SimpleDateFormat.parse` throws when the text does not
     * match, so the fallback format is reached through the catch block and not through the null
     * branch. If both formats fail, or no fallback is set, the original string is returned, so
     * callers always get displayable text.
     */
    protected open fun getFormattedDate(formattedDate: String?): String? {
        if (formattedDate == null || !NewsstandManager.useFormatDateInAdapters || mInputDateFormat == null || mOutputDateFormat == null) {
            return formattedDate
        }
        var date: Date?
        return try {
            // Try use config format
            date = mInputDateFormat?.parse(formattedDate)
            if (date == null) {
                formattedDate
            } else {
                mOutputDateFormat?.format(date)
            }
        } catch (t: Throwable) {
            // The fallback format is tried only after the primary parse has thrown.
            try {
                // Try use fallback format
                if (mInputSecondDateFormat != null) {
                    date = mInputSecondDateFormat?.parse(formattedDate)
                    if (date != null) {
                        mOutputDateFormat?.format(date)
                    } else {
                        formattedDate
                    }
                } else {
                    formattedDate
                }
            } catch (t2: Throwable) {
                // Neither format matched; keep the original text
                Log.w(TAG, "Unable to parse [$formattedDate]")
                formattedDate
            }
        }
    }

    abstract fun getImageUrl(content: EDITION_TYPE?): String?
    abstract fun getTitle(content: EDITION_TYPE?): String?
    abstract fun getSubTitle(content: EDITION_TYPE?): String?
    abstract fun getImageHeight(): String?
    abstract fun onHandleDelete(
        holder: ContentViewHolder?,
        content: EDITION_TYPE?
    )

    abstract fun getImagePath(content: EDITION_TYPE?): String?
    abstract fun handleDownloadButtonClick(contentViewHolder: ContentViewHolder?, content: EDITION_TYPE?)
    abstract fun deletionCompleted(content: EDITION_TYPE?)
    abstract fun updateDownloadButtonState(contentViewHolder: ContentViewHolder?, content: EDITION_TYPE?)



    /**
     * Called from `init`, so an override runs before the subclass is fully initialized.
     */
    protected open fun freshHashMaps() {
        mItemState = HashMap()
    }

    /**
     * Every row reports type 1, so `getLayout` picks `ps_item_archive` unless a subclass overrides
     * this method.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun getLayout(viewType: Int): Int {
        return if (viewType == 1) R.layout.ps_item_archive else R.layout.view_simple_text
    }

    override fun getViewHolder(view: View, viewType: Int): ContentViewHolder? {
        val viewHolder = ContentViewHolder(view, mItemClickListener)
        if (mDownloadImage != null) {
            viewHolder.mDownloadsBtn?.mDownloadImage = mDownloadImage
        }
        if (mDownloadCompleteImage != null) {
            viewHolder.mDownloadsBtn?.mDownloadCompleteImage = mDownloadCompleteImage
        }
        return viewHolder
    }

    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        try {
            // A null item skips the whole bind, so a recycled holder keeps the views of the row it
            // last showed.
            val content: EDITION_TYPE? = mList.get(position)
            if (content == null) {
                return
            }
            // Storing the position on the item view lets click listeners find which row was
            // tapped.
            contentViewHolder.itemView.setTag(R.id.tag_metaPosition, position)

            contentViewHolder.text?.text = getTitle(content)
            updateSubTitle(contentViewHolder, content)
            // The posted runnable captures this bind's `content` and runs after `onBindViewHolder`
            // returns, off the current bind call.
            contentViewHolder.mImageView?.post {
                loadImage(contentViewHolder, content)
            }

            // Setup download button properties
            if (contentViewHolder.mDownloadsBtn != null) {
                // The handler is replaced on each bind, so a recycled button acts on its current
                // item; exceptions from the subclass handler are reported instead of escaping the
                // click.
                contentViewHolder.mDownloadsBtn?.setClickHandler {
                    try {
                        handleDownloadButtonClick(contentViewHolder, content)
                    } catch (t: Throwable) {
                        val ce = ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        )
                        ce.setInternalException(t)
                        NewsstandManager.reportError(ce)
                    }
                }

                // Update display when binding
                updateDownloadButtonState(contentViewHolder = contentViewHolder, content = content)
            }

            // Date picker text, styling and visibility
            val datePickerContainer: View? = contentViewHolder.mDatePickerContainer
            if (datePickerContainer != null) {
                val stylingManager: IStylingManager = ReaderManagerInstance.getInstance().stylingManager
                if (contentViewHolder.mDatePickerBtn1Text != null) {
                    // Without a chosen date, the button shows the default datepicker string.
                    contentViewHolder.mDatePickerBtn1Text?.text =
                        mDateFormatted
                            ?: datePickerContainer.resources.getString(R.string.ps_newssdand_button_datepicker_default)
                }
                stylingManager.applyImageTint(contentViewHolder.mDatePickerBtn1Icon, "reader_text_primary")
                stylingManager.applyTextColor(contentViewHolder.mDatePickerBtn1Text, "reader_text_primary")
                stylingManager.applyImageTint(contentViewHolder.mDatePickerBtn1, "button_primary")
                stylingManager.applyBackgroundColor(contentViewHolder.mDatePickerBtnClear, "button_primary")
                stylingManager.applyBackgroundColor(contentViewHolder.mDatePickerBtn2, "brand")
                stylingManager.applyTextColor(contentViewHolder.mDatePickerBtn2, "reader_primary_dark", Color.WHITE)
                // The clear button appears only when a date label has been set, because otherwise
                // there is nothing to clear.
                if (mDateFormatted == null) {
                    contentViewHolder.mDatePickerBtnClear?.visibility = View.GONE
                } else {
                    contentViewHolder.mDatePickerBtnClear?.visibility = View.VISIBLE
                    stylingManager.applyImageTint(contentViewHolder.mDatePickerBtnClear, "reader_text_primary")
                    contentViewHolder.mDatePickerBtnClear?.visibility = View.VISIBLE
                }
                // This applies to every bound row that has a date-picker container, not to a
                // single header position.
                if (mShowDatePicker) {
                    datePickerContainer.visibility = View.VISIBLE
                } else {
                    datePickerContainer.visibility = View.GONE
                }
            }
        } catch (t: Throwable) {
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * An open hook so subclasses can change how the subtitle is filled, for example by formatting
     * it with `getFormattedDate`.
     */
    protected open fun updateSubTitle(contentViewHolder: ContentViewHolder, content: EDITION_TYPE) {
        contentViewHolder.subText?.text = getSubTitle(content)
    }

    protected open fun loadImage(
        contentViewHolder: ContentViewHolder,
        content: EDITION_TYPE
    ) {
        try {
            // Rows whose layout has no image view skip loading entirely.
            if (contentViewHolder.mImageView == null) {
                return
            }
            val url: String? = getImageUrl(content)

            // Tagging the view with its URL records which image was last requested for this view.
            contentViewHolder.mImageView?.setTag(R.id.tag_imageUrl, url)

            // The cover placeholder is used for the placeholder, fallback and error states alike.
            val imageOptions = ImageOptions()
            imageOptions.placeholderResource = R.drawable.cover_placeholder
            imageOptions.fallbackResource = imageOptions.placeholderResource
            imageOptions.errorResource = imageOptions.fallbackResource
            // With the global top-crop flag on, every image state uses `MATRIX` scaling, which
            // leaves positioning to the view's matrix instead of a preset scale type.
            if (NewsstandManager.useTopCropImages) {
                imageOptions.loadedScaleType = ImageView.ScaleType.MATRIX
                imageOptions.errorScaleType = ImageView.ScaleType.MATRIX
                imageOptions.mFallbackScaleType = ImageView.ScaleType.MATRIX
                imageOptions.placeholderScaleType = ImageView.ScaleType.MATRIX
            }
            // When top cropping is off for adapters, the view uses the scale type set through
            // `setImageScaleType`, which defaults to `FIT_CENTER`.
            if (contentViewHolder.mImageView is TopCropImageView) {
                val useTopCropImageView = NewsstandManager.useTopCropImagesInAdapters
                (contentViewHolder.mImageView as TopCropImageView).setCroppingEnabled(
                    useTopCropImageView
                )
                if (!useTopCropImageView) {
                    contentViewHolder.mImageView?.scaleType = mImageScaleType
                }
            }
            // Passes the subclass's local path for the image along with the URL in the load
            // options.
            imageOptions.requestedPath = getImagePath(content)

            ReaderManagerInstance.getInstance().imageManager.loadImage(
                contentViewHolder.mImageView,
                url,
                imageOptions,
                object : IContentManager.IContentListener<ByteContent> {
                    // Each callback catches its own errors, because it runs after `loadImage`'s
                    // try block has already returned.
                    override fun deliverContent(byteContent: ByteContent?) {
                        try {
                            onImageDownloaded(contentViewHolder)
                        } catch (t: Throwable) {
                            val ce = ContentException(
                                ContentException.Reason.EXCEPTION,
                                TAG
                            )
                            ce.setInternalException(t)
                            NewsstandManager.reportError(ce)
                        }
                    }

                    override fun failed(ex: ContentException) {
                        try {
                            onImageFailed(ex, contentViewHolder)
                        } catch (t: Throwable) {
                            val ce = ContentException(
                                ContentException.Reason.EXCEPTION,
                                TAG
                            )
                            ce.setInternalException(t)
                            NewsstandManager.reportError(ce)
                        }
                    }
                })
        } catch (t: Throwable) {
            val ce =
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG
                )
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Only makes the image view visible; nothing in this class hides it.
     */
    protected open fun onImageDownloaded(holder: ContentViewHolder?) {
        try {
            if (holder?.mImageView == null) {
                return
            }
            holder.mImageView?.visibility = View.VISIBLE
        } catch (e: Exception) {
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            ce.setInternalException(e)
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Failure feedback appears only in debug builds, as a log line and a toast with the
     * exception's source and error name; in other builds a failed image just keeps the error
     * drawable.
     */
    protected open fun onImageFailed(ce: ContentException, holder: ContentViewHolder?) {
        if (holder == null) {
            return
        }
        try {
            if (PSUtils.isDebug()) {
                val message: String =
                    "Source: " + ce.source + System.lineSeparator() + ce.error.name
                Log.w(TAG, message)
                PSUtils.displayToast(
                    ReaderManagerInstance.getInstance().applicationContext,
                    message
                )
            }
        } catch (e: Exception) {
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            ce.setInternalException(e)
            NewsstandManager.reportError(ce)
        }
    }
}
