/*
 * Pages through a list of publications, building one SinglePublicationFragment per position and
 * titling each page with that publication's pubName, both read from the inherited contents list.
 */
package com.sollario.readerui.component.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.sollario.reader_sdk.adapter.BasePagerAdapter
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.fragment.SinglePublicationFragment

open class PublicationPagerAdapter(fragmentManager: FragmentManager) : BasePagerAdapter<PublicationModel, ArrayList<PublicationModel>>(fragmentManager) {
    /**
     * Each call makes a new fragment holding the model at the same index, so position must be
     * inside contents.
     */
    override fun makeFragment(position: Int): Fragment {
        val fragment = SinglePublicationFragment()
        fragment.setPublicationModel(contents[position])
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence {
        return contents[position].pubName
    }
}
