/*
 * Reuses the material AppBarLayout scrolling-view behavior unchanged, so the content sits below
 * and scrolls with the app bar.
 */
package com.selrator.design.widget

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.appbar.AppBarLayout

class ContentPanelBehavior @JvmOverloads constructor(context: Context, attrs: AttributeSet) : AppBarLayout.ScrollingViewBehavior(context, attrs) {}
