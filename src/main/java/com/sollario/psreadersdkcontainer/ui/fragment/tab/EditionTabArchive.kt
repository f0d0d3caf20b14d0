/*
 * Backs the multi-publication pager with an EditionTabArchiveAdapter and copies
 * archiveDateAsEditionName into it on each adapter update. After each update it reports the page
 * the pager shows through onViewPageSelected. getTrackingParams builds a map of placeholder keys
 * for the publication at a pager position, taking the track name from the first configured archive
 * item whose guid matches. Both teardown callbacks detach the pager adapter, the tab listeners and
 * the tabs, then null out the view references, printing and swallowing any failure.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.graphics.Typeface


import com.google.android.material.tabs.TabLayout
import com.sollario.configlib.model.Item
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.adapter.EditionTabArchiveAdapter
import com.sollario.readerui.component.adapter.PublicationPagerAdapter
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.fragment.MultiPublicationFragment
import com.sollario.timessdk.SdkManagerInstance

open class EditionTabArchive : MultiPublicationFragment {

    /**
     * Read only in updateAdapter, so a change reaches the adapter at the next update.
     */
    var archiveDateAsEditionName: Boolean = false

    constructor() : super(null, null, null, null)

    constructor(tabTypeface: Typeface?,  selectedTypeface: Typeface?, secondaryTypeface: Typeface?, secondarySelectedTypeface: Typeface?) : super(tabTypeface, selectedTypeface, secondaryTypeface, secondarySelectedTypeface)

    /**
     * Create our own Adapter here.
     */
    override fun createAdapter(): PublicationPagerAdapter {
        // Built on this fragment's child fragment manager.
        return EditionTabArchiveAdapter(childFragmentManager)
    }

    override fun updateAdapter() {
        super.updateAdapter()
        (mAdapter as? EditionTabArchiveAdapter)?.archiveDateAsEditionName = archiveDateAsEditionName
        // Posted so it runs after the pager has taken the refreshed adapter. Every update reports
        // the page the pager shows, the first one unless a tab was picked or restored.
        mPager?.post { onViewPageSelected(mPager?.currentItem ?: 0) }
    }

    /**
     * Returns an empty map when the contents are not an ArrayList or no model exists at the
     * position; for example, an out-of-range position throws in get, which is caught before any
     * key is added.
     */
    protected open fun getTrackingParams(position: Int): HashMap<String, Any?> {
        var hashMap = HashMap<String, Any?>()
        try {
            val currentItem : PublicationModel? = (mAdapter?.contents as? ArrayList<PublicationModel>)?.get(position)
            currentItem?.let { item ->
                hashMap["%PUBLICATION_NAME%"] = item.pubName
                hashMap["%PUBLICATION_GUID%"] = item.pubGuid
                hashMap["%TYPE%"] = item.pubType
                // The archive name and the section both reuse the publication name.
                hashMap["%ARCHIVENAME%"] = item.pubName
                hashMap["%SECTION%"] = item.pubName
                hashMap["%APPNAME%"] = context?.getString(R.string.app_name)
                // Epoch milliseconds as a string, not a formatted date.
                hashMap["%DATE%"] = System.currentTimeMillis().toString()

                //Grab Tracking Name from the archive item matching this publication
                var archiveItem : Item? = null
                (SdkManagerInstance.getInstance())?.configModel?.archive?.let { list ->
                    if(list.isNotEmpty()){
                        // The first matching item wins; archives and items that are null or empty
                        // are skipped.
                        for(archive in list){
                            archive?.items?.let { archiveList ->
                                if(archiveList.isNotEmpty()){
                                    for(item in archive.items!!){
                                        if(item?.guid == currentItem.pubGuid){
                                            archiveItem = item
                                            break
                                        }
                                    }
                                }
                            }
                            // The inner break leaves only the item loop, so this check stops the
                            // scan over further archives.
                            if(archiveItem != null){
                                break
                            }
                        }
                    }
                }
                // With no matching item, %TRACKNAME% is absent; with trackingName null or "", the
                // item's name is used instead.
                archiveItem?.let { item ->
                    hashMap["%TRACKNAME%"] = if(item.trackingName != null && item.trackingName!!.isNotEmpty()) item.trackingName else item.name
                }
            }
        }catch (t: Throwable) {
            t.printStackTrace()
        }
        return hashMap
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            mPager?.adapter = null
            mTabLayout?.clearOnTabSelectedListeners()
            mTabLayout?.setupWithViewPager(null)
            mTabLayout?.addOnTabSelectedListener(null as TabLayout.BaseOnTabSelectedListener<*>?)
            mTabLayout?.removeAllTabs()
            mPager = null
            mTabLayout = null
            mRootView?.removeAllViews()
            mRootView = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Repeats the onDestroyView teardown, which stays harmless when the references are already
     * null because every call is null-safe. It also clears mParentContainer.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mPager?.adapter = null
            mTabLayout?.clearOnTabSelectedListeners()
            mTabLayout?.setupWithViewPager(null)
            mTabLayout?.addOnTabSelectedListener(null as TabLayout.BaseOnTabSelectedListener<*>?)
            mTabLayout?.removeAllTabs()
            mPager = null
            mTabLayout = null
            mRootView?.removeAllViews()
            mRootView = null
            mParentContainer = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
