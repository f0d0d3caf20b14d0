/*
 * Each builder makes a ToolbarItem, gives it a default state at the given position through
 * StateMachineUtils and sets DEFAULT as its current state. Any error is reported and null
 * returned, so callers must handle a missing item. The subscribe item also gets ACTIVE and
 * INACTIVE states derived from its default state.
 */
package com.sollario.timessdk.util.builder

import android.content.Context
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

/**
 * Builds the settings menu entries of subscriptions: a divider, then the "Subscribe" button that
 * opens the config's subscribe page in a web view (shown as "Subscribed" once the reader has a
 * subscription).
 */
open class SubscriptionsMenuBuilder(protected open val mContext: Context) {

    /**
     * One instance per builder, shared by both methods.
     */
    protected open val stateMachineUtils = StateMachineUtils()

    open fun makeDividerMenuItem(position: Int): ToolbarItem? {
        try {
            val dividerItem = ToolbarItem(bgColor = "rgb(255, 255, 255)", enabled = true)
            dividerItem.itemType = "divider"
            // The divider's state gets no further setup here, so no action is attached to it.
            stateMachineUtils.makeDefaultState(dividerItem, null, position)
            dividerItem.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)
            return dividerItem
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
            return null
        }
    }

    open fun makeSubscribeMenuItem(position: Int): ToolbarItem? {
        try {
            val subscribeItem = ToolbarItem(
                action = TemplateConsts.TemplateAction.ACTION_SUBSCRIBE,
                bgColor = "rgb(255, 255, 255)",
                text = mContext.getString(R.string.menu_subscribe),
                enabled = true,
                isButton = true
            )
            // The returned default state is edited in place: the action below is attached to it.
            val state = stateMachineUtils.makeDefaultState(subscribeItem, null, position)
            val action = PSConfigAction()
            action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
            action.args = HashMap()
            action.args["CUSTOM_VIEW"] = "webview"
            // Null when there is no SDK instance or any config level on the way is missing.
            action.args["URI"] = SdkManagerInstance.getInstance()?.configModel?.subscriptionsConfig?.loginpage?.subscribeurl
            state.action = action

            // Cloned after the action is set, so the INACTIVE copy keeps it, while the ACTIVE copy
            // gets the "Subscribed" label and has its action cleared.
            val activeState = state.clone()
            activeState.label = mContext.getString(R.string.menu_subscribed)
            activeState.action = null
            // With null itemStates neither extra state is added.
            subscribeItem.itemStates?.put(PSConfigItemState.ITEM_STATE.ACTIVE, activeState)
            subscribeItem.itemStates?.put(PSConfigItemState.ITEM_STATE.INACTIVE, state.clone())
            subscribeItem.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)
            return subscribeItem
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
            return null
        }
    }
}
