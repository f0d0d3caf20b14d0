package com.sollario.psreadersdkcontainer.model

import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.timessdk.util.IPublishedEditionListener

/** What a download in the feed archive needs to find its row again: the edition, its row and its listener. */
class FeedEditionArchivePacket {
    var content: IBrowsable? = null
    var position: Int = -1
    var progressListener: IPublishedEditionListener? = null
    var viewHolder: RecyclerView.ViewHolder? = null
}
