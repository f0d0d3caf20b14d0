/*
 * Pager adapter for a sequence of helper screens in which the last position always becomes a
 * final-page fragment. Earlier screens become a video player when they carry a video, and a plain
 * helper screen otherwise. Both the fragment choice and the arg_pagenum flag depend on whether the
 * position is the last index.
 */
package com.sollario.timessdk.ui.adapter.gallery

import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.sollario.configlib.model.HelperScreen
import com.sollario.reader_sdk.adapter.BasePagerAdapter
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentHelperScreen
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentHelperScreenBrightcovePlayer
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentHelperScreenFinalPage

open class HelperScreenGalleryAdapter(fm: FragmentManager, list: List<HelperScreen>?, behaviour: Int = FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
                                 ) :

        BasePagerAdapter<HelperScreen, List<HelperScreen>>(fm, list, behaviour) {

    override fun makeFragment(position: Int): Fragment? {
        var fragment: BaseFragment

        // Screens are taken from the list by position; each must be a non-null Parcelable for the
        // casts below to succeed.
        val screen = mContents.get(position)
        val bundle = Bundle()
        // With 4 screens, positions 0 to 2 take this branch and position 3 gets the final page,
        // whether or not it has a video.
        if(position != mContents.size - 1) {
            // A screen with a video passes the video as content and the whole screen as popup to
            // the player, with autoplay on; without a video, the screen itself is the content.
            if(screen?.video != null) {
                bundle.putParcelable("arg_content", screen.video as Parcelable)
                bundle.putParcelable("arg_popup", screen as Parcelable)
                fragment = FragmentHelperScreenBrightcovePlayer()
                bundle.putBoolean("arg_autoplay", true)
            } else {
                bundle.putParcelable("arg_content", screen as Parcelable)
                fragment = FragmentHelperScreen()
            }
        } else {
            bundle.putParcelable("arg_content", screen as Parcelable)
            fragment = FragmentHelperScreenFinalPage()
        }

        // True only at the last position, matching the final-page fragment; e.g. with 4 screens it
        // is true only at position 3.
        bundle.putBoolean("arg_pagenum", if(position != mContents.size - 1) false else true);

        fragment.setArguments(bundle);
        return fragment
    }
}
