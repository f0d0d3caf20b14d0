/*
 * Shows the editions of a publication group as a grid and opens a tapped edition in a new
 * activity. setupViews looks up the content flipper and the no-content container and adds spacing
 * to the archive list. getItems merges the group's main publication, archive and magazines and
 * keeps one edition per publicationId. createAdapter builds a grid adapter whose item clicks go to
 * handleLoadEdition. showNoItems and hideNoItems switch the flipper between the list (child 0) and
 * the empty state (child 1), and swipe refresh is handed to whoever sets swipeRefreshCalled.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper

import androidx.recyclerview.widget.GridLayoutManager

import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.adapter.GroupArchiveAdapter
import com.sollario.reader_sdk.activity.FragmentHolderActivity
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.fragment.NewsstandFragment
import com.sollario.readerui.fragment.RecycledPublicationFragment
import com.sollario.utilities.NetworkUtils

open class GroupPublicationFragment : RecycledPublicationFragment() {

    /**
     * Receives the no-internet or no-items view that showNoItems inflates; hideNoItems hides it
     * again.
     */
    protected var mNoContentContainer: ViewGroup? = null
    protected var mContentFlipper: ViewFlipper? = null

    /**
     * Runs on swipe refresh and on a tap of the empty-state image; while null, both do nothing
     * here.
     */
    var swipeRefreshCalled: (() -> Unit)? = null

    override fun getLayout(): Int {
        return R.layout.ps_fragment_grouppublication
    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        try {
            mNoContentContainer = rootView?.findViewById(R.id.ps_newsstand_nocontent)
            mContentFlipper = rootView?.findViewById(R.id.ps_newsstand_contentFlipper)

            //Add archive decoration
            mArchiveContainer?.let {
                // space is null when the list has no context, and then no decoration is added.
                val space = it.context?.resources?.getDimensionPixelSize(R.dimen.padding_large)
                if(space != null) {
                    it.addItemDecoration(ItemOffsetDecoration(0, space, true))
                }
            }

            // Starts with the refresh indicator on; no code in this class turns it off.
            mSwipeRefreshLayout?.isRefreshing = true

        } catch (ex: Throwable) {
            // Setup errors are only printed, so a failed lookup leaves the fields null and later
            // calls skip them through the null checks.
            ex.printStackTrace()
        }
    }

    override fun handleSwipeRefresh() {
        swipeRefreshCalled?.invoke()
    }

    /**
     * Opens FragmentHolderActivity hosting ReplicaEditionPublication, with a back button, grid
     * mode and double-tap off; a null edition still starts the activity, with null id and name.
     */
    override fun handleLoadEdition(edition: ReaderEdition?) {
        try {

            val args = Bundle()
            args.putBoolean("add_back_btn", true)
            args.putBoolean("arg_doubletap", false)
            args.putBoolean("args_use_grid", true)
            args.putString("pub_guid", edition?.publicationId)
            args.putString("pub_named", edition?.publicationName)

            val activityIntent = Intent(activity, FragmentHolderActivity::class.java)
            // The hosted fragment is named by its fully qualified class name as a string.
            activityIntent.putExtra("fragment_class", ReplicaEditionPublication::class.qualifiedName)
            activityIntent.putExtra("fragment_title", edition?.publicationName)
            activityIntent.putExtras(args)
            startActivity(activityIntent)
        } catch (ex: Throwable) {
            // Failures are reported through NewsstandManager instead of being thrown to the
            // caller.
            val exception = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            exception.setInternalException(ex)
            NewsstandManager.reportError(exception)
        }
    }

    override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
        try {
            val mLayoutId = getArchiveItemLayout()
            // Both zero layouts come from the overrides at the end of this class, so 0 is passed
            // for them.
            val mLayoutProId = getArchiveItemZeroLayout()
            val mLoadingId = getArchiveLoadingItemLayout()
            val mLoadingProId = getArchiveLoadingItemZeroLayout()
            val mItemClickHandler = View.OnClickListener { view ->
                //Get clicked content
                val metaPosition: Int = view.getTag(R.id.tag_metaPosition) as Int
                val item: ReaderEdition? = mArchiveAdapter?.getItems()?.get(metaPosition)

                handleLoadEdition(item)

            }
            // Featured-item clicks do nothing in this screen.
            val mFeaturedItemClickHandler = View.OnClickListener {
            }

            val mAdapter = GroupArchiveAdapter(mLayoutId, mLoadingId, mLayoutProId, mLoadingProId, mItemClickHandler, mFeaturedItemClickHandler)
            // Blocked items show the download-blocked message; any error there is reported, not
            // thrown.
            mAdapter.blockedClickHandler = {
                try {
                    showDownloadBlocked()
                } catch (ex: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
                    exception.setInternalException(ex)
                    NewsstandManager.reportError(exception)
                }
            }
            return mAdapter

        } catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            exception.setInternalException(ex)
            NewsstandManager.reportError(exception)
            // After reporting, falls back to the base class adapter.
            return super.createAdapter()
        }
    }

    override fun showNoItems() {
        try {
            if (mContentFlipper != null)
                // post queues the change on the view's UI thread, so the flip happens after the
                // current pass.
                mContentFlipper?.post {
                    mContentFlipper?.displayedChild = 1
                }
            if (mNoContentContainer != null)
                mNoContentContainer?.post {
                    try {
                        // Clears the previous empty-state view so that repeated calls do not stack
                        // them.
                        mNoContentContainer?.removeAllViews()
                        mNoContentContainer?.visibility = View.VISIBLE

                        val mOfflineContainer: View
                        // Picks the no-internet layout when offline, otherwise the no-items
                        // layout, inflated into the container.
                        if (!NetworkUtils.isConnected(context))
                            mOfflineContainer = LayoutInflater.from(context).inflate(R.layout.ps_item_nointernet, mNoContentContainer)
                        else
                            mOfflineContainer = LayoutInflater.from(context).inflate(R.layout.ps_item_noitems, mNoContentContainer)

                        //Tapping the image triggers a refresh
                        mOfflineContainer.findViewById<View>(R.id.imageView)?.setOnClickListener { handleSwipeRefresh() }
                    } catch (ex: Throwable) {
                        // Inflation errors are printed, which can leave the container visible but
                        // empty.
                        ex.printStackTrace()
                    }
                }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    override fun hideNoItems() {
        // Runs the base handling first, then flips back to the list and hides the empty state.
        super.hideNoItems()
        try {
            if (mContentFlipper != null)
                mContentFlipper?.post {
                    mContentFlipper?.displayedChild = 0
                }
            if (mNoContentContainer != null)
                mNoContentContainer?.post {
                    mNoContentContainer?.visibility = View.GONE
                }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * Order is main publication, then archive, then magazines, and the first edition with each
     * publicationId wins. Example: main A, archive [A, B], magazines [B, C] give [A, B, C].
     */
    override fun getItems(): List<ReaderEdition>? {
        try {
            var opts = ArrayList<ReaderEdition>()
            mNewsstandManager?.mPublicationGroup?.mMainPublication?.let {
                opts.add(it)
            }

            mNewsstandManager?.mPublicationGroup?.mArchive?.let {
                opts.addAll(it)
            }
            mNewsstandManager?.mPublicationGroup?.mMagazines?.let {
                opts.addAll(it)
            }


            //Find unique only
            val found = HashSet<String?>()
            // Keeps the surviving editions in their original order; since the set can hold one
            // null, only the first edition with a null id is kept.
            val failQuestions = mutableListOf<ReaderEdition>()
            for (p in opts) {
                val added = found.add(p.publicationId)
                if (added) failQuestions.add(p)
            }
            return failQuestions

        } catch (ex: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            exception.setInternalException(ex)
            NewsstandManager.reportError(exception)
            // On error, reports it and returns the base class items instead.
            return super.getItems()
        }
    }

    override fun getSpanSize(gridSize: Int): GridLayoutManager.SpanSizeLookup {
        // Ignores gridSize and always asks the base class for a lookup for 1.
        return super.getSpanSize(1)
    }

    override fun getArchiveItemZeroLayout(): Int {
      // 0 is what createAdapter passes to the adapter for the zero-item layout.
      return 0
    }

    override fun getArchiveLoadingItemZeroLayout(): Int {
        // Also 0, passed to the adapter as the loading zero-item layout.
        return 0
    }

}
