/*
 * A settings row that adds a description line and a bottom divider to the button row. Binding
 * copies a toolbar item's subText into the description and shows the divider only when
 * showDividers is true.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View
import android.widget.TextView
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

open class SettingsMenuTextViewHolder(itemView: View, onClickListener: View.OnClickListener?):
    SettingsMenuButtonViewHolder(itemView, onClickListener) {

    protected open var mDesc: TextView? = null
    protected open var mDivider: View? = null

    override fun init(itemView: View?) {
        super.init(itemView)
        try {
            mDesc = itemView?.findViewById(R.id.menu_desc_tv)
            mDesc?.let{
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager
                    ?.applyTextColor(
                        it, "reader_text_primary")
            }
            // Optional view: if the layout has no menu_divider_bottom, the divider step in bind is
            // skipped.
            mDivider = itemView?.findViewById(R.id.menu_divider_bottom)
        } catch (t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }


    open override fun bindDataToViewHolder(obj: Any?, position: Int) {
        super.bindDataToViewHolder(obj, position)
        try {
            // Other item types leave the description's text as it was.
            if(obj is ToolbarItem) {
                mDesc?.let{
                    it.text = obj.subText
                }
            }

            mDivider?.let{
                // GONE rather than INVISIBLE, so a hidden divider takes up no space in the row.
                it.visibility = if(showDividers) View.VISIBLE else View.GONE
            }

            // Writes the position tag again. The parent's write is skipped if an earlier step in
            // its try block threw.
            itemView.setTag(com.sollario.reader_sdk.R.id.tag_metaPosition, position)
        } catch (t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }

    }

}
