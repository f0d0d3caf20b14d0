/*
 * Lead edition view for a ReaderEdition that changes only how the title is shown: it sets the
 * replica date input format, turns on NewsstandManager's lead-edition date formatting, strips
 * ordinal suffixes after digits and then applies the bold primary font. Failures are reported
 * under TAG.
 */
package com.sollario.psreadersdkcontainer.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.widget.PSLeadEditionView

open class ReplicaLeadEditionView(context: Context?, attrs: AttributeSet?) : PSLeadEditionView(context, attrs) {
    override fun loadEditionTitle(leadPublication: ReaderEdition?) {
        try {
            if (mLeadEditionTitle != null) {
                mDateFormatInput =
                    resources.getString(R.string.ps_dateFormat_leadEdition_replica_input)
                // The flag lives on NewsstandManager rather than this view and is set again each
                // time a title loads.
                NewsstandManager.useFormatDateInLeadEdition = true
                // Falling back to an empty string keeps the replace below working on a non-null
                // value.
                val title = leadPublication?.displayName
                    ?: leadPublication?.name
                    ?: leadPublication?.date ?: ""
                this.updateTitleText(
                    title.replace(Regex("(\\d)(th|nd|rd|st) "), "\$1 ")
                )
                mLeadEditionTitle?.post {
                    // ResourcesCompat loads the font from the view's context inside the posted
                    // runnable, just before it is applied.
                    val font = ResourcesCompat.getFont(context, R.font.primary)
                    mLeadEditionTitle?.setTypeface(
                        font,
                        Typeface.BOLD
                    )
                }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }
}
