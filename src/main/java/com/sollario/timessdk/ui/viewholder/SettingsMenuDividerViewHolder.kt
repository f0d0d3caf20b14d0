package com.sollario.timessdk.ui.viewholder

import android.view.View

/** A plain divider line between groups of the settings menu; it has no title and takes no clicks. */
open class SettingsMenuDividerViewHolder(itemView: View, onClickListener: View.OnClickListener?) :
    SettingsMenuButtonViewHolder(itemView, null) {

    override fun bindDataToViewHolder(obj: Any?, position: Int) {
        itemView.setTag(com.sollario.reader_sdk.R.id.tag_metaPosition, position)
    }
}
