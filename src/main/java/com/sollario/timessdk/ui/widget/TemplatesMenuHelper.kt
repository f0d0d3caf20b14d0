/*
 * Extends PSMenuHelper so that a "fontAdjuster" item and an OPEN_CUSTOM_VIEW item opening
 * "textsizeslider" count as a mismatched duplicate pair; every other pair is decided by the base
 * class.
 */
package com.sollario.timessdk.ui.widget

import android.util.SparseArray
import com.sollario.reader_sdk.component.menu.PSMenuHelper
import com.sollario.reader_sdk.component.`object`.config.IConfigMenu
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState

open class TemplatesMenuHelper(config: IConfigMenu?, states: Map<String, SparseArray<PSConfigItemState.ITEM_STATE>>?) : PSMenuHelper(config, states) {

    /**
     * All comparisons ignore case, and the base action name is compared against "OPENCUSTOMVIEW"
     * with its underscores removed. Any thrown error, such as a failed String cast of the
     * CUSTOM_VIEW arg, is printed, and then super decides.
     */
    override fun checkForMismatchedDuplicates(state: PSConfigItemState?, baseState: PSConfigItemState?): Boolean {
        try {
            if (state != null && baseState != null) {
                if ("fontAdjuster".equals(state.action.name, true) && "OPEN_CUSTOM_VIEW".replace("_", "").equals(baseState.action.name, true)) {
                    if (baseState.action.args != null && baseState.action.args.containsKey("CUSTOM_VIEW")) {
                        if ("textsizeslider".equals(baseState.action.args.get("CUSTOM_VIEW") as String?, true)) {
                            return true
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return super.checkForMismatchedDuplicates(state, baseState)
    }

}
