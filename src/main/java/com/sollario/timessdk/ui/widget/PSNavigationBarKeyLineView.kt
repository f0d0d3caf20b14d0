package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView
import com.sollario.timessdk.R

/** A thin vertical line between navigation bar items, coloured by its item state. */
open class PSNavigationBarKeyLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PSNavigationBarItemView(context, attrs) {

    override fun getLayout(): Int {
        return R.layout.navigation_bar_keyline
    }
}
