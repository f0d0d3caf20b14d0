package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView
import com.sollario.timessdk.R

/** The masthead logo of the navigation bar: an image that keeps its aspect ratio inside the bar. */
open class PSNavigationBarLogoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PSNavigationBarItemView(context, attrs) {

    override fun getContentView(): View {
        return mRootView?.findViewById(R.id.navigationBar_logo) ?: mRootView
    }

    override fun getLayout(): Int {
        return R.layout.navigation_bar_logo
    }
}
