/*
 * Drives a settings menu list: each IConfigItem is sorted into an integer view type, and that
 * number picks both a layout and a view holder class. Each row is then bound with the shared
 * divider flag and the primary background color. getItemViewType, getLayout and getViewHolder must
 * agree on the same numbers, so adding a kind of row means changing all three. Only text size
 * slider holders are kept, so they can be told when the adapter is destroyed. Exceptions are
 * caught in every method, so a bad row is reported or printed rather than crashing the list.
 */
package com.sollario.timessdk.ui.adapter

import android.text.TextUtils
import android.view.View

import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.viewholder.SettingsMenuButtonViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuDebugViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuDividerViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuEditTextViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuTextSizeSliderViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuTextViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuToggleViewHolder
import com.sollario.timessdk.ui.viewholder.SettingsMenuViewHolder

class SettingsAdapter : BaseRecyclerViewAdapter<IConfigItem, SettingsMenuButtonViewHolder>() {

    // View holders that need to be told when the adapter is destroyed
    protected val mListeningViewHolders = ArrayList<SettingsMenuButtonViewHolder>()

    /**
     * When true, every row except the last one shows its divider.
     */
    var showDividers = false

    /**
     * Errors from a bad item or holder are passed to ReaderManager.reportError, so binding goes on
     * for the other rows.
     */
    override fun onBindViewHolder(holder: SettingsMenuButtonViewHolder, position: Int) {
        try {
            getItems()?.get(position)?.let { item ->
                holder.showDividers = showDividers && position != itemCount - 1
                holder.bindDataToViewHolder(item, position)
                holder.refreshViews()
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyBackgroundColor(holder.itemView, "reader_primary")
            }
        } catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * The itemType strings are checked first, so a button whose itemType is "toggleItem" still
     * gets type 2. Items that are not ToolbarItem, and items that match no case, fall through to
     * 0.
     */
    override fun getItemViewType(position: Int): Int {
        try {
            val item = getItems()?.get(position)
            if (item is ToolbarItem) {
                if(item.itemType == "editView"){
                    return 5
                }else if(item.itemType == "textView"){
                    return 4
                }else if(item.itemType == "debugDetails"){
                    return 3
                }else if(item.itemType == "toggleItem"){
                    return 2
                }else if(item.itemType == "divider"){
                    return 7
                }else if(item.itemType == "textsizeslider"){
                    return 8
                }else if (item.isButton == true){
                    return 1
                }else if(TextUtils.isEmpty(item.currentItemState?.url)){
                    return 6
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return 0
    }

    /**
     * Types 6 and 0 both end up with SettingsMenuViewHolder but use different layouts.
     */
    override fun getLayout(viewType: Int): Int {
        return when (viewType) {
            6 -> R.layout.viewholder_settings_menu_noimage_item
            1 -> R.layout.viewholder_settings_menu_button_item
            2 -> R.layout.viewholder_settings_menu_toggle_item
            3 -> R.layout.viewholder_settings_menu_debug_item
            4 -> R.layout.viewholder_settings_menu_view_text
            5 -> R.layout.viewholder_settings_menu_view_edittext
            8 -> R.layout.viewholder_settings_menu_textsizeslider
            7 -> R.layout.viewholder_settings_menu_divider
            else -> R.layout.viewholder_settings_menu_item
        }
    }

    /**
     * Returns null when view is null or a holder constructor throws.
     */
    override fun getViewHolder(view: View?, viewType: Int): SettingsMenuButtonViewHolder? {
        var vh: SettingsMenuButtonViewHolder? = null
        var vhWithCallBack: SettingsMenuButtonViewHolder? = null
        try {
            view?.let {
                when (viewType) {
                    6 ->
                    {
                        vh = SettingsMenuViewHolder(it, mItemClickListener)
                    }
                    1 ->
                        vh = SettingsMenuButtonViewHolder(it, mItemClickListener)
                    2 ->
                        vh = SettingsMenuToggleViewHolder(it, mItemClickListener)
                    3 ->
                        vh = SettingsMenuDebugViewHolder(it, mItemClickListener)
                    4 ->
                        vh = SettingsMenuTextViewHolder(it, mItemClickListener)
                    5 ->
                        vh = SettingsMenuEditTextViewHolder(it, mItemClickListener)

                    // Only the slider holder is assigned to vhWithCallBack, so it is the only kind
                    // added to mListeningViewHolders.
                    8 -> {
                        val sliderViewHolder = SettingsMenuTextSizeSliderViewHolder(it, mItemClickListener)
                        vh = sliderViewHolder
                        vhWithCallBack = sliderViewHolder
                    }

                    7 ->
                        vh = SettingsMenuDividerViewHolder(it, mItemClickListener)
                    else ->
                        vh = SettingsMenuViewHolder(it, mItemClickListener)
                }
                vhWithCallBack?.let { listening ->
                    mListeningViewHolders.add(listening)
                    // Shrinks the backing array to the current size after each add.
                    mListeningViewHolders.trimToSize()
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return vh
    }

    /**
     * Calls onDestroy on every tracked holder, then clears the list, so a second call does nothing
     * to them.
     */
    override fun onAdapterDestroyed() {
        super.onAdapterDestroyed()
        try {
            if (mListeningViewHolders.size > 0) {
                mListeningViewHolders.forEach {
                    it.onDestroy()
                }
                mListeningViewHolders.clear()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
