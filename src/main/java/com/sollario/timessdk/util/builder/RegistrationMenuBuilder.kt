/*
 * Builds the account toolbar item that switches between registering and deleting an account. It
 * makes a default state carrying the REGISTER_ACCOUNT action and clones it into an ACTIVE state
 * labelled "Delete account". It then picks the current state from the security manager's
 * registration flag, read once when the item is built. A failure is reported and yields null.
 */
package com.sollario.timessdk.util.builder

import android.content.Context
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException

open class RegistrationMenuBuilder(protected open val mContext: Context)
{
    protected open val stateMachineUtils = StateMachineUtils()

    open fun makeRegistrationMenuItem(position: Int): ToolbarItem?
    {
        try
        {
            // The item's own action is the plain string "registerAccount", while the state's
            // action below uses REGISTER_ACCOUNT.configName.
            val registerAccountItem = ToolbarItem(action= "registerAccount", bgColor = "rgb(255, 255, 255)", text = "Register Account", enabled = true, textColor = "rgb(153, 153, 153)")
            registerAccountItem.type = "registerAccount"
            val state = stateMachineUtils.makeDefaultState(registerAccountItem, itemPadding = null, position)

            val action = PSConfigAction()
            state.action = action
            action.name = Action.ActionName.REGISTER_ACCOUNT.configName

            //Active state will symbolize boolean true to isRegistered
            val activeState = state.clone()
            activeState.label = "Delete account"
            // The ?. skips the put when itemStates is null, and currentState below is still chosen
            // from the registration flag.
            registerAccountItem.itemStates?.put(PSConfigItemState.ITEM_STATE.ACTIVE, activeState)

            //if the user is registered then set button to delete account
            if (ReaderManagerInstance.getInstance().securityManager.isRegistered())
            {
                registerAccountItem.currentState = PSConfigItemState.ITEM_STATE.ACTIVE
            }
            else
            {
                registerAccountItem.currentState = PSConfigItemState.ITEM_STATE.DEFAULT
            }

            return registerAccountItem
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
