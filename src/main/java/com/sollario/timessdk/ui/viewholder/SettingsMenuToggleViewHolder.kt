/*
 * Renders a settings-menu row whose on/off switch sends a reader action when the user taps it.
 * init finds the icon and switch, tints the switch, and attaches a click listener.
 * bindDataToViewHolder fills the icon, stores the bound ToolbarItem in mToolbarItem, and sets the
 * switch's visibility, enabled state and checked state. A tap reads mToolbarItem to decide whether
 * handleCheckedChanged runs at once or only after confirmAction's dialog. handleCheckedChanged
 * builds an Action from the item's current state and hands it to the action manager. refreshViews
 * reapplies the icon tint and the switch colours, because those colours depend on dark mode.
 */
package com.sollario.timessdk.ui.viewholder

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

/**
 * The onClickListener argument is not passed on: the superclass receives null. Input on this row
 * comes from the switch listener set in init.
 */
open class SettingsMenuToggleViewHolder(itemView: View, onClickListener: View.OnClickListener?) :
    SettingsMenuButtonViewHolder(itemView, null) {

    protected var mIcon: AppCompatImageView? = null

    /**
     * Found in init, and may be null if the layout has no menu_switch view; every use checks for
     * null first.
     */
    protected var mSwitch: SwitchCompat? = null
    protected var mImageOptions: ImageOptions? = null
    /**
     * Set only in bindDataToViewHolder, and only when the bound object is a ToolbarItem. The click
     * listener and handleCheckedChanged read it to pick the confirmation path and to build the
     * action.
     */
    protected var mToolbarItem: ToolbarItem? = null

    /**
     * super.init runs first so the base holder's views exist before this class adds its own. Any
     * Throwable is reported as a ContentException rather than rethrown, so a broken row does not
     * crash the list.
     */
    override fun init(itemView: View?) {
        super.init(itemView)

        try {
            mImageOptions = ImageOptions()
            mIcon = itemView?.findViewById(R.id.menu_icon_iv)
            mSwitch = itemView?.findViewById(R.id.menu_switch)

            if (mSwitch != null) {
                applySwitchStyling()
            }

            if (mSwitch != null) {
                // This is a click listener, not a checked-change listener, so calling setChecked
                // from bind or from the cancel button does not fire it. CompoundButton toggles
                // itself before it calls click listeners, so isChecked already holds the new value
                // here.
                mSwitch?.setOnClickListener {
                    if(it is SwitchCompat) {
                        val compoundButton = it as? SwitchCompat

                        if (compoundButton != null) {

                            try {


                                // page mode, fit-to-width and download-while-reading toggles apply straight away,
                                // every other toggle asks for confirmation first
                                if (mToolbarItem != null && (mToolbarItem!!.action == Action.ActionName.TOGGLE_PAGE_MODE.configName || mToolbarItem!!.action == "downloadWhileReading" || mToolbarItem!!.action == Action.ActionName.TOGGLE_FIT_TO_WIDTH.configName)) {
                                    handleCheckedChanged(compoundButton, compoundButton.isChecked)
                                } else {
                                    // The switch already shows the new state at this point. The
                                    // dialog either sends it on or flips it back.
                                    confirmAction(compoundButton)
                                }
                            } catch (ex: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        this@SettingsMenuToggleViewHolder::class.java.simpleName,
                                        ex
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Thumb and track colours come from two ColorStateLists. An Android ColorStateList uses the
     * first state set that matches, so the order disabled, checked, default must stay as it is.
     * The empty set matches every state and has to come last. For example, a disabled switch that
     * is also checked matches the first entry and shows DKGRAY, not the brand colour.
     */
    protected open fun applySwitchStyling() {
        try {
            // The brand colour is converted with ColourUtils and passed, together with the
            // reader_text_primary key, to the styling manager's getColor. If the config has no
            // brand colour, or there is no styling manager, the let yields null and the colour
            // falls back to Color.GREEN.
            val readerManager: IReaderManager? = SdkManagerInstance.getInstance()?.getReaderManager()
            val stylingManager = readerManager?.stylingManager
            val brandColor =
                SdkManagerInstance.getInstance()?.getConfigModel()?.app?.theme?.brandColor
            val brandColorInt =
                brandColor?.let { stylingManager?.getColor("reader_text_primary", ColourUtils.convertRgbToColour(brandColor)) } ?: Color.GREEN

            val disabledColor =
                if (readerManager?.isDarkMode == true) Color.GRAY else Color.LTGRAY // Default thumb color for dark/light modes

            // Define states and thumb colors
            val thumbStates = arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            )

            // Entries line up by index with thumbStates: disabled, then checked, then unchecked
            // and enabled.
            val thumbColors = intArrayOf(
                Color.DKGRAY,
                brandColorInt, // Brand color for checked state
                disabledColor // Default state color
            )

            // Create thumb tint list
            val thumbTintList = ColorStateList(thumbStates, thumbColors)

            // Define opacities and dark/light mode colors for the track
            val defaultOpacity = 64 // ~25% opacity
            // Alpha runs from 0 to 255, so 64 is about 25% and 128 about 50%.
            val highOpacity = 128 // ~50% opacity

            // Used without changing its alpha, as the track colour for the default state (enabled
            // and unchecked).
            val pressedTrackColor =
                if (readerManager?.isDarkMode == true) Color.DKGRAY else Color.GRAY // Dark/light mode color for default state

            // Define track colors
            val trackColors = intArrayOf(
                Color.argb(
                    defaultOpacity,
                    Color.red(Color.DKGRAY),
                    Color.green(Color.DKGRAY),
                    Color.blue(Color.DKGRAY)
                ), // Disabled track color with opacity
                Color.argb(
                    highOpacity,
                    Color.red(brandColorInt),
                    Color.green(brandColorInt),
                    Color.blue(brandColorInt)
                ), // Checked track color with higher opacity
                pressedTrackColor // Default track color
            )

            // Same order as the thumb states; trackColors must stay aligned with it by index.
            val trackStates = arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            )

            // Create track tint list
            val trackTintList = ColorStateList(trackStates, trackColors)

            // Apply the tint lists to the SwitchCompat thumb and track
            mSwitch?.thumbTintList = thumbTintList
            // Both tints are rebuilt on every call, so a later call from refreshViews picks up a
            // changed dark mode or brand colour.
            mSwitch?.trackTintList = trackTintList
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    /**
     * The dialog's context is the reader's current activity. setCancelable(false) means a back
     * press or outside tap cannot dismiss it, so the user must choose one of the two buttons. OK
     * forwards the switch's already-toggled state to handleCheckedChanged. Cancel reverses the
     * toggle with setChecked, which does not trigger the click listener, so no action is sent.
     */
    protected open fun confirmAction(compoundButton: SwitchCompat) {

        try {
            val dialog = AlertDialog.Builder(ReaderManagerInstance.getInstance().getActivity())
                .setTitle(R.string.restartPreview_title)
                .setMessage(R.string.restartPreview_desc)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    handleCheckedChanged(
                        compoundButton as CompoundButton?,
                        compoundButton.isChecked
                    )
                }
                .setNegativeButton(android.R.string.cancel) { dialog, which ->
                    compoundButton.setChecked(!compoundButton.isChecked)
                }
                .create()

            dialog.show()
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Nothing is sent unless the bound item has a current state that carries an action. The action
     * is copied from that state and given two params: VALUE set to isChecked, and FLAG set to the
     * action's name.
     */
    protected open fun handleCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        try {
            val currentPSConfigItemState: PSConfigItemState? = mToolbarItem?.currentItemState
            var action: Action? = null

            if (currentPSConfigItemState?.action != null) {
                action = Action(currentPSConfigItemState.action)
                action.addParam(Action.ActionParam.VALUE, isChecked)
                action.addParam(Action.ActionParam.FLAG, currentPSConfigItemState.action.name)

                // If the state's action args contain CUSTOM_VIEW, that value is also added under
                // FLAG, after the action name.
                if (currentPSConfigItemState?.action?.args != null && !currentPSConfigItemState.action.args.isEmpty() && currentPSConfigItemState.action.args.containsKey(
                        "CUSTOM_VIEW"
                    )
                ) {
                    action.addParam(
                        Action.ActionParam.FLAG,
                        currentPSConfigItemState.action.args.get("CUSTOM_VIEW")
                    )
                }

                // The origin is set to the runtime class's simple name, so subclasses report their
                // own name.
                action.setOrigin(this::class.java.simpleName)
                SdkManagerInstance.getInstance()?.getReaderManager()?.actionManager?.notify(action)
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    /**
     * The icon is tagged with the state's image URL and tinted. It is then loaded from that URL,
     * or cleared with resource id 0 when the URL is null or empty. Clearing it stops a recycled
     * holder from keeping the previous row's image.
     */
    override fun bindDataToViewHolder(obj: Any?, position: Int) {
        super.bindDataToViewHolder(obj, position)


        try {
            if (obj is IConfigItem) {
                if (mIcon != null) {
                    mIcon?.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, obj.getCurrentConfigItemState()?.url)
                    val readerManager: IReaderManager? = SdkManagerInstance.getInstance()?.getReaderManager()
                    val stylingManager = readerManager?.stylingManager
                    stylingManager?.applyImageTint(mIcon, "reader_text_primary")

                    if (!TextUtils.isEmpty(obj.getCurrentConfigItemState()?.url)) {
                        ReaderManagerInstance.getInstance().getImageManager().loadImage(
                            mIcon as ImageView,
                            obj.getCurrentConfigItemState()?.url,
                            mImageOptions
                        )
                    } else {
                        mIcon!!.setImageResource(0)
                    }
                }
                if (obj is ToolbarItem) {
                    mToolbarItem = obj

                    // Only these four action names get a visible switch; every other ToolbarItem
                    // hides it. Both enabled and checked default to false when there is no
                    // SdkManager instance.
                    if (obj.action == Action.ActionName.TOGGLE_FIT_TO_WIDTH.configName || obj.action == Action.ActionName.TOGGLE_PAGE_MODE.configName || obj.action == "downloadWhileReading" || obj.action == Action.ActionName.UPDATE_SETTING.configName) {

                        if (mSwitch != null) {
                            mSwitch?.visibility = View.VISIBLE
                            mSwitch?.isEnabled = SdkManagerInstance.getInstance()?.isSettingEnabled(obj) ?: false
                        }
                        if (mSwitch != null) {
                            // Setting the checked state here does not fire the click listener, so
                            // binding never sends an action.
                            mSwitch?.isChecked =
                                SdkManagerInstance.getInstance()?.isSettingActive(obj) ?: false
                        }

                    } else {
                        if (mSwitch != null) {
                            mSwitch!!.visibility = View.GONE
                        }
                    }
                }
            }


            // Stores the adapter position on the row view under tag_metaPosition.
            itemView.setTag(com.sollario.reader_sdk.R.id.tag_metaPosition, position)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Reapplies the icon tint and the switch colours. This lets an existing row follow a change in
     * dark mode or styling without being bound again.
     */
    override fun refreshViews() {
        super.refreshViews()

        try {
            val readerManager: IReaderManager? = SdkManagerInstance.getInstance()?.getReaderManager()
            val stylingManager = readerManager?.stylingManager
            stylingManager?.applyImageTint(mIcon, "reader_text_primary")

            if (mSwitch != null) {
                applySwitchStyling()
            }
        }catch (e: Throwable) {
        ReaderManager.reportError(
            ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
            )
        )
    }

    }
}
