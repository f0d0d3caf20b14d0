/*
 * Pager adapter that turns each gallery item into a fragment: images open in FragmentImage and
 * videos in FragmentBrightcovePlayer. Each fragment receives the item, the edition id and autoplay
 * = true through its arguments bundle.
 */
package com.sollario.timessdk.ui.adapter.gallery

import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.sollario.reader_sdk.adapter.BasePagerAdapter
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentBrightcovePlayer
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentImage

open class ArticleMediaGalleryAdapter(fm: FragmentManager, list: List<IContent>, behaviour: Int = FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) :
        BasePagerAdapter<IContent, List<IContent>>(fm, list, behaviour) {
    /**
     * Copied into each fragment's arguments when that fragment is made, so it must be set before
     * the pager creates fragments; a null value is passed through unchanged.
     */
    var mEditionGuid: String? = null

    override fun makeFragment(position: Int): Fragment? {

        //Populate fragment based off article type
        var fragment: BaseFragment? = null
        val currentMedia = mContents.get(position)
        val bundle = Bundle()
        // Content that is neither a TemplateImage nor a TemplateVideo leaves fragment null, so
        // makeFragment returns null even though the bundle is still built.
        when(currentMedia) {
            is TemplateImage -> {
                fragment = FragmentImage()
            }
            is TemplateVideo -> {
                fragment = FragmentBrightcovePlayer()
            }
        }
        // Each item must implement Parcelable or this cast throws, even when no fragment was
        // chosen.
        bundle.putParcelable("arg_content", currentMedia as Parcelable)
        bundle.putString("arg_edition_id", mEditionGuid)
        bundle.putBoolean("arg_autoplay", true)
        fragment?.setArguments(bundle);
        return fragment
    }


}
