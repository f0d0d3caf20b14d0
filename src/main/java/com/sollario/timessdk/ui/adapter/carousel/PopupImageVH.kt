package com.sollario.timessdk.ui.adapter.carousel

import android.view.View

/** A page browser entry for an article page without an image: headline and page number only. */
open class PopupImageVH(itemView: View, onClickListener: View.OnClickListener?) : ImageViewHolder(itemView, onClickListener)
