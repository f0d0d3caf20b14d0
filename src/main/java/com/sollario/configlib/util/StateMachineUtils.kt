package com.sollario.configlib.util

import android.text.TextUtils
import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.utilities.ColourUtils

open class StateMachineUtils{
    /**
     * Builds the DEFAULT state for an item and stores it in a new itemStates map, replacing any
     * existing one. It also mutates config.type. The position argument is the item's position, and
     * the priority is 99 minus it: 0 becomes 99 and 3 becomes 96. Font size defaults to 12.
     */
    fun makeDefaultState(config:ToolbarItem, itemPadding: Padding?, position:Int):PSConfigItemState {
        val state = PSConfigItemState()

        try {
            //Font Configuration
            state.fontSize = config.font?.size?: 12

            // The font colour overrides the item colour only when it is non-empty.
            if (config.font != null && !TextUtils.isEmpty(config.font?.color)) {
                state.textColor =
                    ColourUtils.convertRgbToColour(config.font?.color?: null)
            } else {
                state.textColor =ColourUtils.convertRgbToColour(config.color)
            }

            //BackGround Color
            state.backgroundColor =
                ColourUtils.convertRgbToColour(config.backgroundColor)

            //Tint Color
            state.tintColor =
                ColourUtils.convertRgbToColour(config.tintColor)

            //Text/Label
            state.label = config.text

            //Height Percentage, mapping icon/textButton types onto image/text
            state.heightPercentage =
                    if ("view" == config?.type || "verticalKeyline" == config?.type) 100 else if (config?.type == "section" || config?.type == "bookmarkSection" || config?.type == "logo" || config?.type == "bookmarkLogo" || config?.type == "date" || config?.type == "bookmarkDate")  -1 else {
                        // The type is renamed on the config itself before the isSquare check
                        // below, so "icon" items end up square.
                        when (config.type) {
                            "icon" -> config.type = "image"
                            "textButton" -> config.type = "text"
                        }
                        // Heights are 100 for view/verticalKeyline, -1 for section, logo and date
                        // types, and 50 for everything else.
                        50
                    }

            //Minimum Width
            state.minWidth = when (config?.size) {
                null -> {
                    -1
                }
                else -> {
                    // -1 when there is no size or no width.
                    config.size?.width ?: -1
                }
            }

            //Manage the is Square and overflow for image/icon types
            state.isSquare = config?.type == "image"
            state.overflow = config?.overflow?:false

            //Earlier items get a higher priority
            state.priority = 99 - position

            //defaulted to enabled
            state.enabled = true

            //Defaulted to not hidden
            state.hidden = false

            //Apply Padding to Item
            when (config.padding) {
                // The item's own padding wins over itemPadding. If neither is set, the margins
                // keep their PSConfigItemState defaults.
                null -> {
                    if(itemPadding != null) {
                        state.mMarginLeft = itemPadding?.left?:0
                        state.mMarginRight = itemPadding?.right?:0
                        state.mMarginTop = itemPadding?.top?:0
                        state.mMarginBottom = itemPadding?.bottom?:0
                    }
                }
                else -> {
                    state.mMarginLeft = config.padding?.left?:0
                    state.mMarginRight = config.padding?.right?:0
                    state.mMarginTop = config.padding?.top?:0
                    state.mMarginBottom = config.padding?.bottom?:0
                }
            }

            //Attempt to set the url
            state.url =
                config?.iconUrl

            config?.let { config ->
                config.itemStates = HashMap()
                config.itemStates?.put(PSConfigItemState.ITEM_STATE.DEFAULT, state)

                //Manage specific state type
                if (config.state == "ShowWhenPushed") {
                    // The clone is taken before hidden is set, so for ShowWhenPushed the ACTIVE
                    // copy stays visible while DEFAULT is hidden.
                    config.itemStates?.put(
                        PSConfigItemState.ITEM_STATE.ACTIVE,
                        state.clone()
                    )
                    state.hidden = true
                }

                //Set the current state reference
                config.currentStateEnum = PSConfigItemState.ITEM_STATE.DEFAULT
            }
        }catch (throwable: Throwable) {
            // After a failure, the partly filled state is still returned.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }

        return state
    }
}
