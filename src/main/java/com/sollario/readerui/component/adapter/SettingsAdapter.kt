/*
 * Binds SettingItem entries to rows and picks one of three layouts per item: a toggle switch row,
 * a row whose text is computed at bind time, or a plain row. Each row view and switch carries its
 * adapter position under tag_metaPosition. The switch listener, set once per holder, reads that
 * tag back to find which item's toggleSwitchAction to run. Errors from binding and from toggle
 * callbacks are caught and reported through NewsstandManager, not thrown.
 */
package com.sollario.readerui.component.adapter

import android.view.View

import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SettingItem
import com.sollario.readerui.component.viewholder.SettingViewHolder

class SettingsAdapter(clickListener: View.OnClickListener) : BaseRecyclerViewAdapter<SettingItem, SettingViewHolder>(clickListener) {

    companion object{
        /**
         * Class name, used as the error source label.
         */
        val TAG = SettingsAdapter::class.java.simpleName
    }

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        try{
            val setting = items?.get(position)
            // The tag is set before the null check, so the row carries its current position even
            // when the item is missing.
            holder.itemView.setTag(R.id.tag_metaPosition, position)
            if(setting != null){
                // An icon value of 0 means no icon, and GONE lets the text take that space.
                if(setting.mIcon != 0){
                    holder.mIcon?.visibility = View.VISIBLE
                    holder.mIcon?.setImageResource(setting.mIcon)
                } else {
                    holder.mIcon?.visibility = View.GONE
                }
                holder.mTitle?.setText(setting.mTitle)
                holder.mDescription?.setText(setting.mDescription)

                // When hidden, the arrow uses INVISIBLE rather than GONE, so it keeps its width.
                // Visibility is written only when it changes.
                if(setting.showNextArrow){
                    if(holder?.mNextIcon?.visibility != View.VISIBLE) {
                        holder.mNextIcon?.visibility = View.VISIBLE
                    }
                } else {
                    if(holder?.mNextIcon?.visibility == View.VISIBLE) {
                        holder.mNextIcon?.visibility = View.INVISIBLE
                    }
                }

                if(holder.mToggleSwitch != null) {
                    // The tag is updated before isChecked. If this checked change triggers the
                    // listener, it then finds this row's item and not the one the recycled holder
                    // showed before.
                    holder.mToggleSwitch?.setTag(R.id.tag_metaPosition, position)
                    holder.mToggleSwitch?.isChecked = setting.isToggled
                }

                if(setting.isCustomText) {
                    // The getter runs on every bind, so the text shows current values. A missing
                    // getter sets null text.
                    holder.mCustomText?.text = setting.customTextGetter?.invoke()
                }
            }
        }catch (e: Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(e)
            NewsstandManager.reportError(exception)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val setting = items?.get(position)
        // Toggle wins: an item that is both a toggle and custom text gets type 1. A missing item
        // gets type 0.
        if(setting?.isToggleSwitch == true){
            return 1
        } else if(setting?.isCustomText == true){
            return 2
        }
        return 0
    }

    override fun getLayout(viewType: Int): Int {
        return when(viewType){
            1 -> R.layout.ps_item_setting_toggle
            2 -> R.layout.ps_item_setting_customtext
            else -> R.layout.ps_item_setting
        }
    }

    override fun getViewHolder(view: View, viewType: Int): SettingViewHolder? {
        val holder = SettingViewHolder(view, mItemClickListener)
        // The listener is set once per holder and reads the position at event time. A tag that is
        // not an Int, as on a holder that was never bound, is ignored.
        holder.mToggleSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            try{
                val position = buttonView?.getTag(R.id.tag_metaPosition)
                if(position is Int){
                    items?.get(position)?.toggleSwitchAction?.invoke(isChecked)
                }
            } catch (e: Throwable){
                val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                exception.setInternalException(e)
                NewsstandManager.reportError(exception)
            }
        }
        return holder
    }
}
