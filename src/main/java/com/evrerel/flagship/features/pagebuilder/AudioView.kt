/*
 * Base layout for audio content whose setters do nothing, so subclasses override setAudio and
 * setNightMode to render and restyle it.
 */
package com.evrerel.flagship.features.pagebuilder

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.evrerel.flagship.features.sections.model.Audio

open class AudioView : LinearLayout {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The two shorter constructors chain here with a default style of 0.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    open fun setAudio(audio: Audio) {
    }

    open fun setNightMode(isNightMode: Boolean) {
    }
}
