/*
 * Copies the current state of multi-state config items onto every item bound to the same action,
 * so controls tied to one action show a matching state. For each qualifying item it turns the
 * current state's action into an Action. It then asks the inherited getIndexesForActionName for
 * the positions of the items bound to that action, passing both the user-facing translation and
 * the system action. Finally it writes the state at each position in the given array and returns
 * that same array.
 */
package com.sollario.timessdk.sdk.manager

import android.util.SparseArray
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.config.EditionState
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException

class SdkEditionState : EditionState() {
    override fun setupStates(
        states: SparseArray<PSConfigItemState.ITEM_STATE?>,
        items: MutableList<IConfigItem>
    ): SparseArray<PSConfigItemState.ITEM_STATE?> {
        try {
            for (configItem in items) {
                // An item qualifies when its own states plus any ToolbarItem custom states number
                // more than one. For example, 2 states and no custom states give 2 and qualify,
                // while a non-toolbar item with 1 state gives 1 and is skipped.
                if (((configItem.getStates().size) + (((if (configItem is ToolbarItem) configItem else null)?.customStates?.size
                        ?: 0))) > 1
                ) {
                    if (configItem.getCurrentConfigItemState() != null && configItem.getCurrentConfigItemState()?.action != null) {
                        val action = Action(configItem.getCurrentConfigItemState().action)
                        val actionState = configItem.getCurrentState()
                        val actionIndexes: List<Int> = getIndexesForActionName(
                            items,
                            ReaderManagerInstance
                                .getInstance()
                                .getActionManager()
                                .translateSystemActionToUserAction(action),
                            action,
                            actionState,
                            configItem.getGuid()
                        )

                        if (actionIndexes.size > 0) {
                            for (key in actionIndexes) {
                                states.put(key, actionState)
                            }
                        }
                    }
                }
            }

            return states
        } catch (t: Throwable) {
            // On error the same array is returned with whatever entries were written before the
            // failure.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    "SdkEditionState",
                    t
                )
            )
            return states
        }
    }
}
