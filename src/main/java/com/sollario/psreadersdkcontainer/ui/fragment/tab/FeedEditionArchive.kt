/*
 * Differs from MultiPublicationFragment only in backing its pager with a
 * FeedEditionPublicationAdapter built on this fragment's child fragment manager. Both constructors
 * forward the four optional tab typefaces, and the no-argument one passes null for all of them.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.graphics.Typeface

import com.sollario.psreadersdkcontainer.adapter.FeedEditionPublicationAdapter
import com.sollario.readerui.component.adapter.PublicationPagerAdapter
import com.sollario.readerui.fragment.MultiPublicationFragment

open class FeedEditionArchive : MultiPublicationFragment {

    constructor() : super(null, null, null, null)

    constructor(tabTypeface: Typeface?,  selectedTypeface: Typeface?, secondaryTypeface: Typeface?, secondarySelectedTypeface: Typeface?) : super(tabTypeface, selectedTypeface, secondaryTypeface, secondarySelectedTypeface)

    /**
     * Create the adapter and return it.
     */
    override fun createAdapter(): PublicationPagerAdapter{
        return FeedEditionPublicationAdapter(childFragmentManager)
    }

}
