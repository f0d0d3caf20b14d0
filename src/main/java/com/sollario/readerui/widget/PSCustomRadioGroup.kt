/*
 * Extends RadioGroup so the checked RadioButton is drawn bold and the button checked before it
 * goes back to a regular face. Both typefaces are loaded once in init, where the group also
 * registers its own checked-change handler. That handler updates fonts through
 * previousCheckedItem, then passes the checked id to the single callback set by addChangeListener.
 * Any Throwable during setup or in the handler is wrapped in a ContentException and passed to
 * NewsstandManager.reportError instead of being thrown.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.res.ResourcesCompat

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager

open class PSCustomRadioGroup(context: Context?, attrs: AttributeSet?) : RadioGroup(context, attrs) {

    companion object {
        val TAG = PSCustomRadioGroup::class.java.simpleName
    }

    protected var shouldBoldCheckedItem = true
    /**
     * The button that was last made bold; the next change resets it to regularTypeface. It is null
     * until the first check.
     */
    protected var previousCheckedItem: RadioButton? = null

    protected var regularTypeface: Typeface? = null
    protected var boldTypeface: Typeface? = null

    /**
     * Only one callback is kept. It runs after the typeface update, and it still runs when bolding
     * is switched off.
     */
    protected var changeListener: ((checkedId: Int) -> Unit)? = null

    init {
        try {
            context?.let {
                regularTypeface = ResourcesCompat.getFont(it, R.font.ps_fonts_default)
                boldTypeface = ResourcesCompat.getFont(it, R.font.ps_fonts_default_bold)
            }

            // RadioGroup holds a single OnCheckedChangeListener, so a later outside call to
            // setOnCheckedChangeListener would replace this handler. addChangeListener lets
            // callers observe changes and keep the bolding.
            setOnCheckedChangeListener { _, checkedId ->
                try {
                    if (shouldBoldCheckedItem) {
                        // A cleared group reports -1, which finds no view, so the fonts stay as
                        // they are while changeListener still receives -1.
                        findViewById<View>(checkedId)?.let {
                            if (it is RadioButton) {
                                if (regularTypeface != null && boldTypeface != null) {
                                    previousCheckedItem?.typeface = regularTypeface //undo the default behaviour of the font change
                                    it.setTypeface(boldTypeface, Typeface.BOLD) //set Bold
                                } else {
                                    previousCheckedItem?.typeface = regularTypeface //undo the default behaviour of the font change
                                    // When either font resource is missing, the new button's
                                    // current face is saved as the regular face before bolding, so
                                    // the next change has a face to restore.
                                    regularTypeface = it.typeface //set the default face
                                    it.setTypeface(it.typeface, Typeface.BOLD) //set Bold
                                }
                                previousCheckedItem = it //set the new checked item
                            }
                        }
                    }

                    changeListener?.invoke(checkedId)
                } catch (t: Throwable) {
                    NewsstandManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG
                        ).apply { internalException = t }
                    )
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG
                ).apply { internalException = t }
            )
        }
    }

    fun shouldBoldChecked(setBold: Boolean) {
        shouldBoldCheckedItem = setBold
    }

    fun addChangeListener(externalListener: (checkedId: Int) -> Unit) {
        changeListener = externalListener
    }
}
