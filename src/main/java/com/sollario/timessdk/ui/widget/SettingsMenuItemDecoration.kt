/*
 * Spacing for settings menu rows, decided from each ToolbarItem's state and the item above it.
 * Both overrides apply their rules only when the RecyclerView's adapter is a SettingsAdapter with
 * a non-empty list. In any other case, or when an exception is reported, they return the
 * ItemOffsetDecoration default.
 */
package com.sollario.timessdk.ui.widget

import androidx.recyclerview.widget.RecyclerView
import com.sollario.configlib.model.ToolbarItem
import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.ui.adapter.SettingsAdapter

/**
 * Item decoration adjusting the spacing around settings menu items
 */
open class SettingsMenuItemDecoration : ItemOffsetDecoration {
    constructor(itemSpacing: Int, itemVerticalSpacing: Int, includeEdge: Boolean, multiSpanItems: Boolean) : super(itemSpacing, itemVerticalSpacing, includeEdge, multiSpanItems)
    /**
     * Stores the unit used for the extra gap shown below a login button that is in its default
     * state.
     */
    constructor(itemSpacing: Int, itemVerticalSpacing: Int, includeEdge: Boolean, extraSpaceTall: Int) : super(itemSpacing, itemVerticalSpacing, includeEdge) {
        mExtraTall = extraSpaceTall
    }

    /**
     * The initializer runs before the secondary constructor body, so the value set there is not
     * overwritten. The first constructor leaves it at 0.
     */
    protected open var mExtraTall: Int = 0

    /**
     * Rules are checked in order. A disabled item gets 0. A restorePurchases button gets
     * mVerticalSpacing. An item below a divider gets mVerticalSpacing. An item below a login
     * button gets mExtraTall * 3 when that button is in DEFAULT state (8 gives 24), otherwise
     * mVerticalSpacing.
     */
    override fun getTopSpacingForItem(position: Int, parent: RecyclerView?): Int {
        try {
            val adapter = parent?.adapter
            if (adapter is SettingsAdapter) {
                // A null list throws here, and the exception is reported and the base spacing is
                // returned.
                val items = adapter.getItems()!!
                if (!items.isEmpty()) {
                    // A position outside the list also throws, which is caught and reported the
                    // same way.
                    val item = items[position]
                    if (item is ToolbarItem) {
                        if (item.currentItemState?.enabled == false) {
                            return 0
                        }
                        if (item.isButton == true && item.action == "restorePurchases") {
                            return mVerticalSpacing
                        }
                    }
                    if(position>0) {
                        val prevItem = items[position - 1]
                        if (prevItem is ToolbarItem) {
                            if (prevItem.itemType=="divider") {
                                return mVerticalSpacing
                            }
                            if (prevItem.isButton == true && prevItem.action == "login" ) {
                                if (prevItem.getCurrentState() == PSConfigItemState.ITEM_STATE.DEFAULT) {
                                    return mExtraTall * 3
                                }
                                return mVerticalSpacing
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
        return super.getTopSpacingForItem(position, parent)
    }

    /**
     * Disabled items and dividers get no bottom gap; every other item gets the base spacing.
     */
    override fun getBottomSpacingForItem(position: Int, parent: RecyclerView?): Int {
        try {
            val adapter = parent?.adapter
            if (adapter is SettingsAdapter) {
                val items = adapter.getItems()!!
                if (!items.isEmpty()) {
                    val item = items[position]
                    if (item is ToolbarItem) {
                        if (item.currentItemState?.enabled == false) {
                            return 0
                        }
                        if (item.itemType=="divider") {
                            return 0
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
        return super.getBottomSpacingForItem(position, parent)
    }
    
}
