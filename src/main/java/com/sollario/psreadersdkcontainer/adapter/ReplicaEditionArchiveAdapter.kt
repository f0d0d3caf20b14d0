/*
 * An archive list adapter that gives the item at position 0 its own layouts and bolds that item's
 * text in the primary font. It also turns an edition's display name, name or date into a title and
 * subtitle string. getItemViewType and getLayout work as a pair: view types 0 and 7 resolve to the
 * archive-zero layouts when those are nonzero, and otherwise the base ArchiveAdapter decides.
 * Titles and subtitles try the input-to-output date formats first, then fall back to
 * SdkManagerInstance's short-date formatting, unless archiveDateAsEditionName makes them return
 * raw strings.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.graphics.Typeface
import android.util.Log
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.timessdk.SdkManagerInstance

import java.text.SimpleDateFormat
import java.util.Locale

open class ReplicaEditionArchiveAdapter(archiveLayout: Int = R.layout.ps_item_archive,
                                   archiveLoadingLayout: Int = R.layout.ps_item_archive,
                                   archiveZeroLayout: Int = R.layout.ps_item_archivezero_noshadow,
                                   archiveZeroLoadingLayout: Int = R.layout.ps_item_archivezero_loading_noshadow,
                                   clickListener: View.OnClickListener,
                                   blockedClickListener: View.OnClickListener,
                                   datePickerListener: ContentViewHolder.DatePickerClickListener? = null) : ArchiveAdapter(archiveLayout, archiveLoadingLayout, clickListener, blockedClickListener, datePickerListener) {

    /**
     * Zero means no dedicated layout for position 0; init copies the constructor arguments in, and
     * while a field stays 0 the matching view type is left to the base class.
     */
    protected open var archiveZeroLayout = 0
    protected open var archiveZeroLoadingLayout = 0
    /**
     * When true, getTitle and getSubTitle skip all date parsing and return the first non-null
     * field as it is.
     */
    var archiveDateAsEditionName : Boolean = false

    init {
        this.archiveZeroLayout = archiveZeroLayout
        this.archiveZeroLoadingLayout = archiveZeroLoadingLayout
    }

    /**
     * The loading check comes first, so it wins when both layouts are set: with
     * archiveZeroLoadingLayout nonzero and mLoadingItem 0, position 0 gets 7; with mLoadingItem 1
     * it gets 0 if archiveZeroLayout is nonzero.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            if (archiveZeroLoadingLayout != 0 && mLoadingItem == 0) {
                // archive-zero loading view type
                return 7
            }
            if (archiveZeroLayout != 0) {
                // archive-zero view type
                return 0
            }
        }
        return super.getItemViewType(position)
    }

    /**
     * Types 0 and 7 map to the archive-zero layouts only when those are nonzero; otherwise the
     * type goes to super.getLayout unchanged.
     */
    override fun getLayout(viewType: Int): Int {
        when (viewType) {
            0 -> return if (archiveZeroLayout != 0) {
                archiveZeroLayout
            } else {
                super.getLayout(viewType)
            }

            7 -> return if (archiveZeroLoadingLayout != 0) {
                archiveZeroLoadingLayout
            } else {
                super.getLayout(viewType)
            }

            else -> return super.getLayout(viewType)
        }
    }

    /**
     * Runs after the base bind so the typeface set here replaces any set there; any failure, such
     * as a missing font resource, is printed and leaves the base binding in place.
     */
    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        super.onBindViewHolder(contentViewHolder, position)
        try {
            val primaryFont = ResourcesCompat.getFont(contentViewHolder.itemView.context, R.font.primary)
            if(contentViewHolder.text != null) {
                contentViewHolder.text?.setTypeface(primaryFont, getFontWeightForPosition(position))
            }
            if(contentViewHolder.subText != null) {
                contentViewHolder.subText?.setTypeface(primaryFont, getFontWeightForPosition(position))
            }
        } catch (e: Throwable) { e.printStackTrace() }
    }

    /**
     * The first non-null of displayName, name and date is used.
     */
    override fun getTitle(content: ReaderEdition?): String? {
        var date = content?.displayName
        if(date == null) {
            date = content?.name
            if(date == null) {
                date = content?.date
            }
        }
        // The archive date is used as the edition name, so it is returned unformatted
        if(archiveDateAsEditionName) {
            return date
        }
        try {
            // DateFormat.parse throws when the string does not parse; the empty catch sends
            // control to the SdkManager formatter below.
            var publishedDate = mInputDateFormat?.parse(date)
            if(publishedDate != null) {
                return mOutputDateFormat?.format(publishedDate)
            }
        } catch (e: Throwable) {}
        // Returns null when no SdkManager instance exists.
        return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(date)
    }

    /**
     * Uses the reverse order of getTitle: date first, then name, then displayName.
     */
    override fun getSubTitle(content: ReaderEdition?): String? {
        // Prefer the date, falling back to the name and the display name
        var date = content?.date
        if(date == null) {
            date = content?.name
            if(date == null) {
                date = content?.displayName
            }
        }

        // The archive date is used as the edition name, so the name is returned unformatted
        if(archiveDateAsEditionName) {
            // In this mode the subtitle uses getTitle's displayName-first order, not the date
            // chosen above.
            var returningString = content?.displayName

            if(returningString == null) {
                returningString = content?.name
                if(returningString == null) {
                    returningString = content?.date
                }
            }

            return returningString
        }

        try {
            // Keeps only the first date of a range and strips ordinal suffixes
            var cleandate =
                    if (date != null) {
                        // For "5th March 2021 - 7th March 2021", the split keeps "5th March 2021"
                        // and the regex turns it into "5 March 2021"; a suffix not followed by a
                        // space, as in "5th,", is kept.
                        date.split(" - ")[0].replace(Regex("(?<=\\d)(th|nd|rd|st) "), " ")
                    } else {
                        null
                    }
            // A null cleandate leaves publishedDate null, so control drops to the last fallback.
            var publishedDate = cleandate?.let { mInputDateFormat?.parse(it) }
            if(publishedDate != null) {
                return mOutputDateFormat?.format(publishedDate)
            }
        } catch (e: Throwable) {
            // The second input format is tried only when the first parse threw, and it parses the
            // original date, not the cleaned one; the `!!` failure on a null result is caught and
            // logged.
            if(date != null) {
                try {
                    val secondDateInputFormat = SimpleDateFormat(ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_inputFormatSecond), Locale.getDefault())
                    return mOutputDateFormat?.format(secondDateInputFormat.parse(date)!!)
                } catch (ex: Throwable) {
                    Log.w(BasicContentAdapter.TAG, "Unable to parse [$date]")
                }
            }
        }

        // This fallback uses the displayName-first order, not the date picked at the top.
        return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(content?.displayName ?: content?.name ?: content?.date)
    }

    /**
     * Position 0 is bold and every other position is normal; subclasses may override this.
     */
    protected open fun getFontWeightForPosition(position: Int): Int {
        if(position == 0 ) {
            return Typeface.BOLD;
        }
        else {
            return Typeface.NORMAL;
        }
    }
}
