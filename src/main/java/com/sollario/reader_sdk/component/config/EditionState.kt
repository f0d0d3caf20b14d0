/*
 * Picks toolbar item states and finds items that share an action: setupStates returns the state
 * array as given, and getIndexesForActionName compares each item's current action name against two
 * actions.
 */
package com.sollario.reader_sdk.component.config

import android.util.SparseArray
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState

/** Works out which state each toolbar item shows, and which items share an action. */
open class EditionState {
    open fun setupStates(
        states: SparseArray<PSConfigItemState.ITEM_STATE?>,
        items: MutableList<IConfigItem>
    ): SparseArray<PSConfigItemState.ITEM_STATE?> = states

    open fun getIndexesForActionName(
        items: List<IConfigItem>,
        userAction: Action?,
        action: Action?,
        state: PSConfigItemState.ITEM_STATE?,
        guid: String?
    ): List<Int> {
        val result = ArrayList<Int>()
        items.forEachIndexed { index, item ->
            val itemAction = item.getCurrentConfigItemState()?.action?.let { Action(it) }
            // Skips the item whose guid equals guid, and items with no action. For example, items
            // g1:share, g2:share and g3:zoom, with guid g1 and action share, give [1].
            if (item.getGuid() != guid && itemAction?.name != null &&
                (itemAction.name == action?.name || itemAction.name == userAction?.name)) {
                result.add(index)
            }
        }
        return result
    }
}
