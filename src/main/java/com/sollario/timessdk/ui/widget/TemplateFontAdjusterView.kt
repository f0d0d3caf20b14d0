/*
 * A font size control that ties a four-step seek bar to text size scales in both directions.
 * initView tints the thumb and paints the containers through the styling manager, then fixes the
 * bar to positions 0 to 3. Incoming UPDATE_SETTING actions and updateProgress move the bar through
 * setTextSize, which raises mDisableCall first. progressWasChanged then skips sending an action
 * for that change, while user drags send a FONT_SIZE name back through the action manager.
 * mDisableCall is the shared flag that keeps a programmatic move from echoing an action.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

open class TemplateFontAdjusterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FontAdjusterView(context, attrs) {

    protected open var mFontAdjusterContainer: View? = null
    protected open var mProgressContainer: View? = null

    override fun getLayout(): Int {
        return R.layout.template_font_adjuster_view
    }

    override fun initView(){
        // Raised before super.initView so a progress change made while the base view is being
        // built does not send an action.
        mDisableCall = true
        super.initView()
        try {

            //Find the containers in the inflated layout
            mFontAdjusterContainer = rootView.findViewById(R.id.fontadjuster_container)
            mProgressContainer = rootView.findViewById(R.id.fontadjuster_progressContainer)

            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.let { stylingManager ->

                //Apply Branding Colors
                val brandColorHex = SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor

                // With a brand colour set, the thumb colour comes from the "reader_text_primary"
                // styling key, with the converted brand colour passed as the second argument.
                if (!TextUtils.isEmpty(brandColorHex)){
                    val thumbColour = stylingManager.getColor("reader_text_primary", ColourUtils.convertRgbToColour(brandColorHex))
                    // mutate() gives this thumb drawable its own state, so the colour filter is
                    // applied to this view's copy.
                    mSeekBar?.thumb?.mutate()?.setColorFilter(PorterDuffColorFilter(thumbColour, PorterDuff.Mode.SRC_ATOP))
                }else{
                    mSeekBar?.thumb?.mutate()?.setColorFilter(PorterDuffColorFilter(ColourUtils.convertRgbToColour(brandColorHex), PorterDuff.Mode.SRC_ATOP))
                }

                stylingManager.applyBackgroundColor(rootView, "reader_primary")
                stylingManager.applyBackgroundColor(mFontAdjusterContainer, "reader_primary")
                stylingManager.applyBackgroundColor(mProgressContainer, "reader_primary")
            }

            //Seek bar has four positions (0-3), one per font size
            mSeekBar?.max = 3
        }
        catch(t:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Updates the seek bar when a font size setting action arrives
     *
     * @param action
     */
    override protected fun updateSetting(action: Action) {
        // The base class handles the action first; this override only adds the font size mapping.
        super.updateSetting(action)
        try {
            //Apply Font Size Settings
            if ((action.params?.containsKey(Action.ActionParam.FONT_SIZE) == true)) {
                val name = action.getParam(Action.ActionParam.FONT_SIZE)

                // Maps a size name to the scale that setTextSize matches exactly, for example
                // "textSizeLarge" gives 1.5f, which becomes bar position 2. An unknown name gives
                // 1.0f, which lands on position 1.
                val size = when (name) {
                    "textSizeSmall" -> 0.85f
                    "textSizeMedium" -> 1f
                    "textSizeLarge" -> 1.5f
                    "textSizeXLarge" -> 2.0f
                    else -> {
                        1.0f
                    }
                }
                setTextSize(size)
            }
        }
        catch(t:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    override protected fun progressWasChanged(
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean
    ) {
        try{
            // Sends only for user moves or when no programmatic change is pending, so echoes of
            // setTextSize are dropped.
            if (!mDisableCall || fromUser) {
                val action = Action(Action.ActionName.UPDATE_SETTING, javaClass.simpleName)
                action.forceNotify = true
                // Default params are added before FONT_SIZE and FORCE_NOTIFY are attached to the
                // action.
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)

                // Reads the bar's current progress rather than the progress argument. A value
                // outside 0 to 3 adds no FONT_SIZE param, yet the action is still sent.
                when (mSeekBar?.progress) {
                    0 -> action.addParam(Action.ActionParam.FONT_SIZE, "textSizeSmall")
                    1 -> action.addParam(Action.ActionParam.FONT_SIZE, "textSizeMedium")
                    2 -> action.addParam(Action.ActionParam.FONT_SIZE, "textSizeLarge")
                    3 -> action.addParam(Action.ActionParam.FONT_SIZE, "textSizeXLarge")
                }

                action.addParam(Action.ActionParam.FORCE_NOTIFY, true)

                ReaderManagerInstance.getInstance().actionManager.notify(action)

            }
            // Cleared after every callback, so one raise of the flag suppresses at most one
            // non-user change.
            mDisableCall = false
        }
        catch (t:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    override protected fun updateProgress()
    {
        try {
            // A null current size is left to setTextSize, which treats it as 1f, the medium
            // position.
            val scale = SdkManagerInstance.getInstance()?.currentTextSize
            setTextSize(scale)
        }
        catch(t:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Moves the seek bar to the position matching the given text size scale
     *
     * @param currentSize
     */
    protected open fun setTextSize(currentSize: Float?) {
        try {
            val scale = currentSize ?: 1f
            // Uses exact float equality, so a scale such as 1.2f matches no branch and leaves both
            // the bar and mDisableCall unchanged.
            when {
                scale == 0.85f -> {
                    mDisableCall = true
                    mSeekBar?.progress = 0
                }
                scale == 1f -> {
                    mDisableCall = true
                    mSeekBar?.progress = 1
                }
                scale == 1.5f -> {
                    mDisableCall = true
                    mSeekBar?.progress = 2
                }
                scale == 2.0f -> {
                    mDisableCall = true
                    mSeekBar?.progress = 3
                }
            }
        }
        catch(t:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the held context after the base class has finished its own teardown.
        if (mContext != null) {
            mContext = null
        }

        try {
            // Unregisters the listener from the action manager so this destroyed view gets no
            // further actions.
            ReaderManagerInstance.getInstance().actionManager.removeObserver(mActionListener)
        }
        catch (t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }
}
