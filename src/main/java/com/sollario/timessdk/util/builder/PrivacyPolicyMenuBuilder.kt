/*
 * Builds a single toolbar item that opens a URL in a "webview" custom view. The item's action name
 * and type are copied into the PSConfigAction attached to its default state, so they stay in step
 * with the item. Any failure is reported and yields null.
 */
package com.sollario.timessdk.util.builder

import android.content.Context
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.content.ContentException

open class PrivacyPolicyMenuBuilder(protected open val mContext: Context)
{
    protected open val stateMachineUtils = StateMachineUtils()

    /**
     * text defaults to "Privacy Policy", but an explicit null is passed through. url may be null
     * and is stored unchanged as the URI argument.
     */
    open fun makePrivacyPolicyMenuItem(position: Int, text: String? = "Privacy Policy", url: String?): ToolbarItem?
    {
        try
        {
            val privacyPolicyItem = ToolbarItem(action= Action.ActionName.OPEN_CUSTOM_VIEW.configName, bgColor = "rgb(0, 0, 0)", text = text, enabled = true)
            privacyPolicyItem.type = "webview"
            val state = stateMachineUtils.makeDefaultState(privacyPolicyItem, itemPadding = null, position)

            val action = PSConfigAction()
            state.action = action

            action.name = privacyPolicyItem.action
            action.args = HashMap()
            action.args["CUSTOM_VIEW"] = privacyPolicyItem.type
            action.args["URI"] = url

            return privacyPolicyItem
        }
        catch (e: Throwable)
        {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                this.javaClass.simpleName,
                e
            ))
            return null
        }
    }
}
