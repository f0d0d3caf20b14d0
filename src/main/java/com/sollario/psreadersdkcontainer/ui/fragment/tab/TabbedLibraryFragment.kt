/*
 * Shows a two-tab library screen by swapping a single child fragment in one content container:
 * bookmarks when the first tab is selected, downloads otherwise. updateContent picks the side.
 * Each switch method removes the other fragment, reuses one already registered under its tag or
 * builds one through an overridable factory, then replaces the container content. Tab text colours
 * come from the reader SDK styling manager, with the configured RGB strings as fallbacks. Listener
 * and view references are released in both onDestroyView and onDestroy.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.text.TextUtils

import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioBookmarksFragment
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioDownloadsFragment
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.utilities.ColourUtils

open class TabbedLibraryFragment: TabbedContentFragment() {

    companion object {
        /**
         * Each fragment is added and looked up under its tag, so an instance the child manager
         * already holds is reused instead of duplicated.
         */
        const val TAG_DOWNLOADS = "downloadsFragment"
        const val TAG_BOOKMARKS = "bookmarksFragment"
    }

    protected var mBookmarksFragment: SollaRioBookmarksFragment? = null
    protected var mDownloadsFragment: SollaRioDownloadsFragment? = null

    override fun setTabTextColour() {
        try {
            // Both colour strings must be non-empty; otherwise the tabs keep whatever colours they
            // already have.
            if ((!TextUtils.isEmpty(this.tabTextColour)) && (!TextUtils.isEmpty(this.inactiveTabTextColour))) {
                val stylingManager = ReaderManagerInstance.getInstance().stylingManager
                if (stylingManager != null) {
                    val inactiveTabTextColour =
                        stylingManager.getColor("reader_text_primary", ColourUtils.convertRgbToColour(this.inactiveTabTextColour))
                    val tabTextColour = stylingManager.getColor("reader_text_primary_dark", ColourUtils.convertRgbToColour(this.tabTextColour))
                    // A zero from either lookup skips the update entirely. The first argument
                    // colours unselected tabs and the second colours the selected tab.
                    if ((tabTextColour != 0) && (inactiveTabTextColour != 0)) mContentSelectorTabs?.setTabTextColors(inactiveTabTextColour, tabTextColour)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /** Shows the downloads when a tab other than the first is selected, otherwise the bookmarks. */
    override fun updateContent() {
        super.updateContent()
        // A missing tab bar falls to the bookmarks branch. Any position other than 0 shows
        // downloads: position 1 gives downloads and position 0 gives bookmarks.
        if (mContentSelectorTabs != null && mContentSelectorTabs?.selectedTabPosition != 0) {
            switchToDownloads()
        } else {
            switchToBookmarks()
        }
    }

    /**
     * This function updates the fragment to show the download content.
     */
    protected open fun switchToDownloads() {
        try {
            // The other fragment is removed first, and the field is cleared only if committing the
            // removal did not throw.
            if (mBookmarksFragment != null) {
                try {
                    childFragmentManager.beginTransaction().remove(mBookmarksFragment!!).commit()
                    mBookmarksFragment = null
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
            // The tag lookup comes before creation so that a fragment still held by the child
            // manager, for example after recreation, is picked up.
            mDownloadsFragment = (childFragmentManager.findFragmentByTag(TAG_DOWNLOADS) as? SollaRioDownloadsFragment)
            if (mDownloadsFragment == null) mDownloadsFragment = createDownloadsFragment()

            mDownloadsFragment?.let {
                try {
                    // Replacing under the tag lets the next lookup by TAG_DOWNLOADS find this
                    // instance.
                    childFragmentManager.beginTransaction().replace(R.id.sollaRio_contentTarget, it, TAG_DOWNLOADS).commit()
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * This function creates the downloads fragment.
     */
    protected open fun createDownloadsFragment(): SollaRioDownloadsFragment {
        return SollaRioDownloadsFragment()
    }

    /**
     * This function updates the fragment to show the bookmarks.
     */
    protected open fun switchToBookmarks() {
        try {
            if (mDownloadsFragment != null) {
                try {
                    childFragmentManager.beginTransaction().remove(mDownloadsFragment!!).commit()
                    mDownloadsFragment = null
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
            // Mirrors switchToDownloads: a bookmarks fragment already held by the child manager is
            // reused before the factory is called.
            mBookmarksFragment = childFragmentManager.findFragmentByTag(TAG_BOOKMARKS) as? SollaRioBookmarksFragment
            if (mBookmarksFragment == null) mBookmarksFragment = createBookmarksFragment()

            mBookmarksFragment?.let {
                try {
                    childFragmentManager.beginTransaction().replace(R.id.sollaRio_contentTarget, it, TAG_BOOKMARKS).commit()
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * This function creates the bookmarks fragment.
     */
    protected open fun createBookmarksFragment(): SollaRioBookmarksFragment {
        return SollaRioBookmarksFragment()
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_library_tabbed
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            mContentSelectorTabs?.clearOnTabSelectedListeners()
            // Passing null unbinds the tab bar from any view pager before the reference is
            // dropped.
            mContentSelectorTabs?.setupWithViewPager(null)
            mContentSelectorTabs = null
            mRootView = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            if (mContentSelectorTabs != null) mContentSelectorTabs?.clearOnTabSelectedListeners()
            mContentSelectorTabs?.setupWithViewPager(null)
            mContentSelectorTabs = null
            mRootView = null
            // onDestroy repeats the same cleanup afterwards. Its safe calls then find the fields
            // already null and do nothing.
            mFragmentContainer = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

}
