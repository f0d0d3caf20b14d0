/*
 * Holds one toolbar entry's display attributes and tracks which of its states is current, for use
 * through IConfigItem. Standard states sit in itemStates keyed by ITEM_STATE, and named custom
 * states sit in customStates. The current state is kept as an enum, an optional custom name and a
 * cached resolved PSConfigItemState. The setters reset or fill that cache, and
 * getCurrentConfigItemState resolves it lazily when it is empty. Exceptions in lookups are wrapped
 * in ContentException and passed to ReaderManager.reportError instead of propagating.
 */
package com.sollario.configlib.model

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException

data class ToolbarItem (
    val action: String? = null,
    var color: String? = null,
    var font: Font? = null,
    // Optional attributes
    val text: String? = null,
    val availablePhone: Boolean? = true,
    val size: Size?  = null,
    val state: String? = null,
    val hideOn: List<String>? = null,
    val tintColor: String? = null,
    val items: List<ToolbarItem>? = null,
    val value: String? = null,
    val iconUrl: String? = null,
    val isButton: Boolean? = false,
    val backgroundColor: String? = null,
    val padding: Padding? = null,
    val subText: String? = null,
    val overflow: Boolean? = null,
    val bgColor: String? = null,
    val enabled: Boolean? = null,
    val textColor: String? = null,
    val message: String? = null,
    val icon: String? = null,
    val customItems: List<ToolbarItem>? = null
): IConfigItem {

    var itemType: String? = null
    var itemGuid: String? = null

    /**
     * Map of standard states; it stays null until setStates is called, and setDefaultState adds
     * nothing while it is null.
     */
    var itemStates : HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState>? = null

    var customStates : HashMap<String, PSConfigItemState>? = null
    var currentItemState : PSConfigItemState? = null

    /**
     * Together with currentCustomStateName, this is what currentItemState is recomputed from when
     * that cache is null.
     */
    var currentStateEnum : PSConfigItemState.ITEM_STATE? = null
    var currentCustomStateName : String? = null

    /**
     * For CUSTOM with a current custom name set, the lookup uses that stored name, not the
     * argument. CUSTOM with no name falls through to itemStates. A null argument or a missing map
     * returns null.
     */
    override fun getState(itemState: PSConfigItemState.ITEM_STATE?): PSConfigItemState? {
        if (itemState != null) {
            try {
                if(itemState == PSConfigItemState.ITEM_STATE.CUSTOM && currentCustomStateName != null){
                    return customStates?.get(currentCustomStateName!!)
                } else if (itemStates != null) {
                    return itemStates!![itemState]
                }
            }catch (t : Throwable){
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,t))
            }
        }
        return null
    }

    /**
     * Creates the custom map on first use, and a repeated name replaces the earlier state; the
     * current state is left unchanged.
     */
    fun setCustomState(customStateName: String, state: PSConfigItemState) {
        if (customStates == null) {
            customStates = HashMap<String, PSConfigItemState>()
        }
        customStates?.put(customStateName, state)
    }

    /**
     * The custom name is cleared before resolving, so passing CUSTOM here looks up
     * itemStates[CUSTOM] rather than customStates. If itemStates is null, the cache stays null
     * until getCurrentConfigItemState fills it.
     */
    override fun setCurrentState(itemState: PSConfigItemState.ITEM_STATE?){
        try {
            currentStateEnum = itemState
            currentCustomStateName = null
            currentItemState = null
            if(itemStates != null){
                currentItemState = getState(itemState)
            }
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,t))
        }
    }

    /**
     * A name not present in customStates is ignored, so the previous current state stays in
     * effect.
     */
    fun setCurrentCustomState(customStateName: String){
        try {
            if (customStates != null && customStates!!.containsKey(customStateName)) {
                currentStateEnum = PSConfigItemState.ITEM_STATE.CUSTOM
                currentCustomStateName = customStateName
                currentItemState = customStates?.get(customStateName)
            }
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,t))
        }
    }

    override fun setStates(states: HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState>?) {
        this.itemStates = states
    }

    override fun getStates(): HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState>? {
        return itemStates
    }

    /**
     * Example: after setCurrentState(DEFAULT) while itemStates was null, a later setStates
     * followed by this call looks up DEFAULT and caches the result. Once the cache is non-null,
     * later changes to the maps do not refresh it.
     */
    override fun getCurrentConfigItemState(): PSConfigItemState? {
        try {
            if (currentItemState == null && currentStateEnum != null) {
                if (currentStateEnum == PSConfigItemState.ITEM_STATE.CUSTOM && currentCustomStateName != null) {
                    currentItemState =  customStates?.get(currentCustomStateName)
                } else if (itemStates != null) {
                    currentItemState =  itemStates?.get(currentStateEnum)
                }
            }
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,t))
        }
        return currentItemState
    }

    override fun getCurrentState(): PSConfigItemState.ITEM_STATE? {
        return currentStateEnum
    }

    /**
     * No images are offered for caching, and a new empty list is returned on each call.
     */
    override fun getCachableImages(): ArrayList<String> {
        return arrayListOf()
    }

    /**
     * This only writes into an existing map and does not update currentItemState.
     */
    override fun setDefaultState(state: PSConfigItemState?) {
        if(state != null) {
            itemStates?.put(PSConfigItemState.ITEM_STATE.DEFAULT, state)
        }
    }

    override fun getGuid(): String? {
        return itemGuid
    }

    override fun getType(): String? {
        return itemType
    }

    override fun setGuid(guid: String?) {
        this.itemGuid = guid
    }

    override fun setType(type: String?) {
        this.itemType = type
    }
}
