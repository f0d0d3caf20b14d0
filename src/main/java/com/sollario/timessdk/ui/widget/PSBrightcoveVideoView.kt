/*
 * Subclasses the Brightcove BaseVideoView with no added behaviour; its three constructors let it
 * be built in code or inflated from a layout.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.brightcove.player.view.BaseVideoView

/** The Brightcove player view of the reader's video popovers. */
open class PSBrightcoveVideoView : BaseVideoView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
