/*
 * Shows or hides the toggle-page-mode button on the right side of header navigation bars. Each
 * config is mapped to the button and the index found the first time the config is seen, so a
 * button removed by one call can be reinserted at the same position by a later call. onDestroy
 * re-adds any removed button before the base teardown.
 */
package com.sollario.psreadersdkcontainer.activity

import android.content.res.Configuration
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.utilities.DeviceUtils

open class ContainerReplicaActivity : PSReaderContainerActivity() {
    /**
     * Keyed by the config objects themselves, holding the button and index recorded on first sight
     * of each config.
     */
    protected val mHeaderConfigs: MutableMap<IConfigNavigationBar, HeaderConfigAssociation> = mutableMapOf()

    /**
     * Adds and removes the PageMode button as appropriate: it is shown only on non-phone devices
     * outside portrait orientation.
     */
    override fun setupHeaderNavBar(config: IConfigNavigationBar?, hideWhileUpdating: Boolean, usesTabs: Boolean, loadNavBar: Boolean, ignoreEmptyItems: Boolean) {
        try {
            config?.let {
                val headerAssociation = mHeaderConfigs.getOrPut(it) { HeaderConfigAssociation() }
                // The search runs only while no button is recorded, so a button that has since
                // been removed from the list stays known.
                if (headerAssociation.doublePageButton == null) {
                    // An item matches when the action of its current state, or of its default
                    // state if no state is current, equals the page-mode action name, ignoring
                    // case.
                    headerAssociation.doublePageButton = it.items?.right?.firstOrNull { item ->
                        (item.currentConfigItemState ?: item.getState(PSConfigItemState.ITEM_STATE.DEFAULT)).action?.name.equals(Action.ActionName.TOGGLE_PAGE_MODE.configName, true)
                    }
                    // The index is recorded only when a button was found; the lookup yields -1
                    // only if the right list is null.
                    if (headerAssociation.doublePageButton != null) headerAssociation.doublePageButtonIndex =
                        it.items?.right?.indexOf(headerAssociation.doublePageButton)?:-1

                }
                //Assumes a single button
                if (headerAssociation.doublePageButton != null) {
                    // Phone or portrait removes the button. Otherwise it is re-added only if
                    // absent, which avoids a duplicate entry.
                    if (DeviceUtils.isPhone(this) || resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        it.items?.right?.remove(headerAssociation.doublePageButton!!)
                    } else if (it.items?.right?.contains(headerAssociation.doublePageButton!!) == false) {
                        // If other items have left the list shorter than the recorded index (index
                        // 2 but only one item left), add throws. The catch below absorbs this and
                        // the base setup still runs.
                        it.items?.right?.add(headerAssociation.doublePageButtonIndex, headerAssociation.doublePageButton!!)
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        // Runs last so the base setup builds the bar from the adjusted item list.
        super.setupHeaderNavBar(config, hideWhileUpdating, usesTabs, loadNavBar, ignoreEmptyItems)
    }

    override fun onDestroy() {
        try {
            mHeaderConfigs.forEach {
                // Entries whose button was never found, or whose index is -1, are skipped.
                if (it.value.doublePageButton != null && it.value.doublePageButtonIndex != -1){
                    it.key.items?.right?.let {right ->
                        if (!right.contains(it.value.doublePageButton!!)){
                            it.key.items?.right?.add(it.value.doublePageButtonIndex, it.value.doublePageButton!!)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // Runs after the restore, so the configs hold their buttons again before the base
        // teardown.
        super.onDestroy()
    }

    protected data class HeaderConfigAssociation(
            var doublePageButton: IConfigItem? = null,
            var doublePageButtonIndex: Int = -1
    )
}
