/*
 * On each bind the container is emptied and refilled with one selectable text line per custom item
 * of the bound toolbar item, coloured with the styling manager's primary reader text colour.
 * Binding anything other than a ToolbarItem leaves the container empty.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

/** Lists the debug details (version, guids, tokens...) of the developer menu, one "name: value" line each. */
open class SettingsMenuDebugViewHolder(itemView: View, onClickListener: View.OnClickListener?) :
    SettingsMenuButtonViewHolder(itemView, onClickListener) {

    protected open var mContainer: LinearLayout? = null

    override fun init(itemView: View?) {
        super.init(itemView)
        mContainer = itemView?.findViewById(R.id.menu_debug_container)
    }

    override fun bindDataToViewHolder(obj: Any?, position: Int) {
        super.bindDataToViewHolder(obj, position)
        try {
            // Holders are recycled, so old lines are removed first; without this they would pile
            // up.
            mContainer?.removeAllViews()
            (obj as? ToolbarItem)?.customItems?.forEach { detail ->
                val line = AppCompatTextView(itemView.context)
                // Null parts print as empty: text "Version" with a null message gives "Version: ".
                line.text = "${detail.text ?: ""}: ${detail.message ?: ""}"
                // Selectable so that the values can be copied.
                line.setTextIsSelectable(true)
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyTextColor(line, "reader_text_primary")
                mContainer?.addView(line)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }
}
