/*
 * Shows a publication's edition archive in a spaced RecyclerView and wires the archive adapter's
 * clicks. setupViews adds the spacing once. createAdapter builds a ReplicaEditionArchiveAdapter,
 * where item taps open an edition and the date-picker row either refreshes or opens a date picker;
 * it also passes on archiveDateAsEditionName. The archive reloads on configuration changes, and
 * onDestroy drops the adapter references.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.content.res.Configuration
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.psreadersdkcontainer.adapter.ReplicaEditionArchiveAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.fragment.BasePublicationFragment
import com.sollario.readerui.fragment.NewsstandFragment

open class ReplicaPublicationFragment : BasePublicationFragment() {

    /**
     * Read only in createAdapter, so it must be set before the adapter is built.
     */
    var archiveDateAsEditionName = false

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        try {
            //Add archive decoration
            mArchiveContainer?.let {
                addItemDecorationToArchive(it)
            }

        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }



    protected open fun addItemDecorationToArchive(recyclerView: RecyclerView) {
        try {
            // Adds the offset only when the list has no decorations yet, so calling this again on
            // the same list does not double the spacing.
            if (recyclerView.itemDecorationCount == 0) {
                // padding_large comes from the readerui resources imported as R; the same value is
                // used for both offsets.
                val layout  = recyclerView.context?.resources?.getDimensionPixelSize(R.dimen.padding_large)
                layout?.let {space->
                    recyclerView.addItemDecoration(ItemOffsetDecoration(space, space, true, true))
                }
            }
        } catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            exception.setInternalException(ex)
            NewsstandManager.reportError(exception)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // Reloads the archive after a configuration change; errors are reported, not thrown.
            loadArchive()
        } catch (ex: Throwable) {
            // Tags this report with the concrete class's simple name instead of the newsstand tag
            // used elsewhere.
            val exception = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName)
            exception.setInternalException(ex)
            NewsstandManager.reportError(exception)
        }
    }

    override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
        try {
            val mLayoutId = getArchiveItemLayout()
            val mLayoutProId = getArchiveItemZeroLayout()
            val mLoadingId = getArchiveLoadingItemLayout()
            val mLoadingProId = getArchiveLoadingItemZeroLayout()
            val mItemClickHandler = View.OnClickListener { view ->
                //Get clicked content
                val metaPosition: Int = view.getTag(com.sollario.psreadersdkcontainer.R.id.tag_metaPosition) as Int
                val item: ReaderEdition? = mArchiveAdapter?.getItems()?.get(metaPosition)

                handleLoadEdition(item)

            }
            // A clear request refreshes the list; otherwise the date picker opens with the two
            // text views.
            val mFeaturedItemClickHandler = object : ContentViewHolder.DatePickerClickListener {
                override fun onClick(btn1: TextView?, btn2: TextView?, clear: Boolean) {
                if(clear) {
                    handleSwipeRefresh()
                }
                else {
                    showDatePicker(btn1,btn2)
                }
            }}

            // The second listener is empty, so that kind of click does nothing.
            val mAdapter = ReplicaEditionArchiveAdapter(mLayoutId, mLoadingId, mLayoutProId, mLoadingProId, mItemClickHandler, View.OnClickListener{

            }, mFeaturedItemClickHandler)
            mAdapter.blockedClickHandler = {
                try {
                    showDownloadBlocked()
                } catch (ex: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
                    exception.setInternalException(ex)
                    NewsstandManager.reportError(exception)
                }
            }
            // Copies the flag into the adapter only at creation; later changes do not reach it.
            mAdapter.archiveDateAsEditionName = archiveDateAsEditionName
            return mAdapter

        } catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            exception.setInternalException(ex)
            NewsstandManager.reportError(exception)
            return super.createAdapter()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears mLayoutAdapter and detaches the adapter so that neither is still referenced from
        // this fragment or its list after destroy.
        mLayoutAdapter = null
        mArchiveContainer?.adapter = null
    }

}
