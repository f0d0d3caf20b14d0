/*
 * loadContent reads the helper screen list from the config and pages through it with a gallery
 * adapter on the child fragment manager, starting at the saved page index. With no SDK instance or
 * an empty list it closes at once; errors are reported, not thrown.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.gallery.HelperScreenGalleryAdapter
import com.sollario.timessdk.ui.fragment.reader.StandaloneContentFragment

/** Pager of the helper screens the config lists, the last one with an exit button. */
open class FragmentHelperScreens : StandaloneContentFragment() {

    override fun getLayout(): Int {
        return R.layout.fragment_reader_helperscreens
    }

    override fun loadContent() {
        try {
            val screens = SdkManagerInstance.getInstance()?.configModel?.app?.helperScreens
            if (screens.isNullOrEmpty()) {
                closeHelperScreens()
                return
            }
            mAdapter = HelperScreenGalleryAdapter(childFragmentManager, screens)
            mContentContainer?.adapter = mAdapter
            mContentContainer?.currentItem = mCurrentPageIndex ?: 0
            // Three screens give three dots marking the current one; a single screen hides the
            // dots.
            if (screens.size > 1) setupDotProgress(screens.size, mCurrentPageIndex ?: 0) else hideDotProgress()
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Pops the back stack entry named "FragmentHelperScreens" and everything above it, so the
     * fragment must have been added under that name.
     */
    open fun closeHelperScreens() {
        activity?.supportFragmentManager?.popBackStack("FragmentHelperScreens", androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
