/*
 * A download-edition prompt that slides in from the bottom, takes its button colours from the
 * app's brand colour, and broadcasts the user's answer. initView resolves the brand colour from
 * the SDK config and applies it to both buttons. The shown-prompt preference key and the
 * animations come from this subclass. clickedYes and clickedNo first run the base handling and
 * then call toggleAction, which sends an OPEN_CUSTOM_VIEW action carrying the choice and the
 * edition guid.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.widget.DownloadEditionDialog
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

open class PublishedEditionDownloadDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : DownloadEditionDialog(context, attrs) {

    override fun initView() {
        super.initView()
        try {
            // Stays Int.MAX_VALUE unless every step of the config chain is non-null and the brand
            // colour string is non-empty and converts.
            var color = Int.MAX_VALUE
            SdkManagerInstance.getInstance()?.let { sdk ->
                sdk.getConfigModel()?.let { configManager ->
                    configManager.app?.let { app ->
                        app.theme?.let { theme ->
                            theme.brandColor?.let { brandColor ->
                                color = if(brandColor.isNotEmpty()) ColourUtils.convertRgbToColour(brandColor)?:return@let else return@let
                            }
                        }
                    }
                }
            }
            // The styling keys take priority; color, and white for the text, are only the
            // fallbacks used when a key has no value.
            tvYes?.setBackgroundColor(mStylingManager.getColor("reader_text_primary", color))
            tvYes?.setTextColor(mStylingManager.getColor("reader_text_primary_dark", Color.WHITE))
            if (tvNo != null) {
                // mutate() lets the colour filter tint only this button's background rather than a
                // drawable state shared with other views.
                tvNo.background.mutate().colorFilter =
                    PorterDuffColorFilter(mStylingManager.getColor("reader_text_primary", color), PorterDuff.Mode.SRC_ATOP)
                tvNo.setTextColor(mStylingManager.getColor("reader_text_primary", color))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun shouldShow(editionGuid: String?): Boolean {
        return super.shouldShow(editionGuid)
    }

    override fun getLayout(): Int {
        return R.layout.widget_published_download_dialog
    }

    /**
     * Makes the view visible before the base class runs its show logic.
     */
    override fun showView() {
        visibility = VISIBLE
        super.showView()
    }

    /**
     * The base class uses this key for its show-prompt preference, so this dialog's setting is
     * kept apart from other dialogs.
     */
    override fun getUserPrefShowPrompt(): String {
        return PUBLIUSHED_SHOW_PROMPT_PREF
    }

    override fun getHideAnimation(): Int {
        return R.anim.out_to_bottom
    }

    override fun getShowAnimation(): Int {
        return R.anim.in_from_bottom
    }

    override fun getAnimationTarget(): View {
        return mDialogBox
    }

    override fun clickedYes() {
        super.clickedYes()
        toggleAction(true)
    }

    override fun clickedNo() {
        super.clickedNo()
        toggleAction(false)
    }

    /**
     * If the SDK instance, reader manager or action manager is null, the action is built but never
     * sent.
     */
    protected open fun toggleAction(flag: Boolean) {
        try { // Notifies the action manager of the user's download-while-reading choice

            // The same value, downloadWhileReading, is passed as both FLAG and CUSTOM_VIEW, and
            // VALUE holds true for yes and false for no.
            var action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, TAG)
            action.addParam(Action.ActionParam.FLAG, "downloadWhileReading")
            action.addParam(Action.ActionParam.CUSTOM_VIEW, "downloadWhileReading")
            action.addParam(Action.ActionParam.VALUE, flag)
            action.addParam(Action.ActionParam.EDITION_GUID, editionGuid)
            SdkManagerInstance.getInstance()?.let { sdkManager ->
                sdkManager.getReaderManager()?.let { readerManager ->
                    readerManager.getActionManager()?.let { actionManager ->
                        actionManager.notify(action)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    override fun getTitleTypefaceStyle(): Int {
        return Typeface.BOLD
    }

    override fun shouldAutoDownload(): Boolean {
        return false
    }

    companion object {
        const val PUBLIUSHED_SHOW_PROMPT_PREF = "showPublishedDownloadPrompt"
        const val TAG = "PublishedEditionDownloadDialog"
    }
}
