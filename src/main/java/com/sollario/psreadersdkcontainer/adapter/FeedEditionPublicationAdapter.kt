/*
 * Builds every pager page as a feed-edition fragment holding the model at that position, whatever
 * its type, and gives it no arguments Bundle.
 */
package com.sollario.psreadersdkcontainer.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.sollario.psreadersdkcontainer.ui.fragment.publication.FeedEditionPublication
import com.sollario.readerui.component.adapter.PublicationPagerAdapter

open class FeedEditionPublicationAdapter(fragmentManager: FragmentManager) : PublicationPagerAdapter(fragmentManager) {

    override fun makeFragment(position: Int): Fragment {
        val publicationFragment = FeedEditionPublication()
        publicationFragment.setPublicationModel(contents[position])
        return publicationFragment
    }
}
