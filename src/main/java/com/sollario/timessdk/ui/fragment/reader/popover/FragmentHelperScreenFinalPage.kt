/*
 * Runs the base helper screen setup, then styles the exit button from the config's helper screen
 * styling; text, text colour and background each apply only when set, otherwise the layout's
 * values stay.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.sollario.configlib.model.HelperScreen
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

/** Last helper screen: shown like the others, plus the exit button that closes the helper screens. */
open class FragmentHelperScreenFinalPage : FragmentHelperScreen() {

    override fun getLayout(): Int {
        return R.layout.fragment_reader_helperscreen_final
    }

    override fun setupViews(root: View) {
        super.setupViews(root)
        try {
            val exit = root.findViewById<AppCompatButton>(R.id.helperScreen_exitButton)
            val style = SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.helperScreens?.exitButtonStyle
            style?.text?.let { exit?.text = it }
            // convertRgbToColour gives 0 for null or unreadable input, so takeIf skips it; a fully
            // transparent colour such as "rgba(0,0,0,0)" also comes out as 0 and is skipped.
            ColourUtils.convertRgbToColour(style?.textColor).takeIf { it != 0 }?.let { exit?.setTextColor(it) }
            ColourUtils.convertRgbToColour(style?.backgroundColor).takeIf { it != 0 }?.let { exit?.setBackgroundColor(it) }
            // Outside FragmentHelperScreens the cast yields null and the click falls back to the
            // activity's back press.
            exit?.setOnClickListener {
                (parentFragment as? FragmentHelperScreens)?.closeHelperScreens() ?: activity?.onBackPressed()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}
