/*
 * Shows a live blog's entries five at a time in a RecyclerView. items holds the full list supplied
 * by the caller and is replaced by updateItems, while currentPageItems holds only the slice for
 * currentPage and is what the adapter counts and binds. Every change, whether new data or a page
 * move, snapshots the shown page, recomputes the slice, then lets DiffUtil dispatch the
 * difference. Bound holders are tracked so their relative date text can be refreshed after each
 * data update.
 */
package com.evrerel.flagship.features.articles.liveblog.recycler

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogEntryModel
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogDiffCallback
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.lorvalor.android.articles.R

class LiveBlogContentRecyclerAdapter(
    private val items: MutableList<LiveBlogEntryModel>,
    val helper: RecyclerAdapterHelper,
    val liveBlogContentRecycler: RecyclerView,
    val updatePaginationButtonsAndText: () -> Unit
) :
    RecyclerView.Adapter<LiveBlogContentViewHolder>() {


    private var currentPage = 1
    /**
     * Stays -1 until the first updateItems, so next and last navigation do nothing before data
     * arrives; with no entries it becomes 0.
     */
    private var totalPages = -1
    private val PAGE_SIZE = 5
    /**
     * Holders are added on each bind and removed when recycled; only these get their date text
     * refreshed.
     */
    private val visibleHolders = mutableListOf<LiveBlogContentViewHolder>()
    private val currentPageItems = mutableListOf<LiveBlogEntryModel>()
    /**
     * Copy of the list given to the previous updateItems call, whose size loadPage compares with
     * the new one.
     */
    private var oldItems = mutableListOf<LiveBlogEntryModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveBlogContentViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.liveblog_content_item,
                parent, false
            )
        return LiveBlogContentViewHolder(view, helper)
    }

    override fun getItemCount() = currentPageItems.size

    override fun onBindViewHolder(holder: LiveBlogContentViewHolder, position: Int) {
        holder.bind(currentPageItems[position])
        visibleHolders.add(holder)
    }

    override fun getItemId(position: Int): Long {
        return currentPageItems[position].entryID
    }

    override fun onViewRecycled(holder: LiveBlogContentViewHolder) {
        super.onViewRecycled(holder)
        visibleHolders.remove(holder)
    }

    private fun updateTimeAgoTimestamps() {
        visibleHolders.forEach { holder ->
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                val item = currentPageItems[holder.adapterPosition]
                holder.liveBlogPostDateAgo.text = holder.timeAgo(item.publishedTimestamp)
            }
        }
    }

    fun updateItems(newItems: List<LiveBlogEntryModel>) {
        try {
            items.clear()
            items.addAll(newItems)
            // Ceiling division: 12 entries give (12 + 4) / 5 = 3 pages, and no entries give 0.
            totalPages = (items.size + PAGE_SIZE - 1) / PAGE_SIZE
            // Copied before loadPage overwrites currentPageItems, so the diff compares the page as
            // it was with the page as it becomes.
            var oldPage = currentPageItems.toList()
            loadPage()
            var newPage = currentPageItems
            updatePaginationButtonsAndText()
            val diffResult = DiffUtil.calculateDiff(LiveBlogDiffCallback(oldPage, newPage))
            diffResult.dispatchUpdatesTo(this)
            updateTimeAgoTimestamps()
            oldItems.clear()
            oldItems = newItems.toMutableList()
        } catch (e: Exception) {
            Log.e(
                "updateLiveBlogItemsException",
                e.stackTraceToString()
            )
        }
    }


    private fun loadPage() {
        try {
            // If exactly one page's worth of entries disappeared since the last update, step back
            // a page: on page 3, going from 15 entries to 10 moves to page 2.
            if (oldItems.size - items.size == PAGE_SIZE && currentPage > 1) {
                currentPage--
            }
            if (items.isEmpty()) {
                currentPageItems.clear()
                currentPage = 1
                return
            }
            // Clamped so a page past the end yields an empty range and falls back to the last page
            val start = minOf((currentPage - 1) * PAGE_SIZE, items.size)
            val end = minOf(start + PAGE_SIZE, items.size)
            val newPageItems = items.subList(start, end)
            // For example, on page 4 with 12 entries the range 12..12 is empty, so currentPage
            // becomes 3 and the reload shows entries 10 and 11.
            if (newPageItems.isEmpty() && totalPages >= 1) {
                currentPage = totalPages
                loadPage()
                return
            }
            currentPageItems.clear()
            currentPageItems.addAll(newPageItems)
        } catch (e: Exception) {
            Log.e(
                "loadPageLiveBlogException",
                e.stackTraceToString()
            )
        }
    }

    fun navigateToNextPage() {
        if (currentPage < totalPages) {
            val oldPage = currentPageItems.toList()
            currentPage++
            updatePageWithDiffUtil(oldPage)
        }
    }

    fun navigateToPreviousPage() {
        if (currentPage > 1) {
            val oldPage = currentPageItems.toList()
            currentPage--
            updatePageWithDiffUtil(oldPage)
        }
    }

    fun navigateToFirstPage() {
        if (currentPage > 1) {
            val oldPage = currentPageItems.toList()
            currentPage = 1
            updatePageWithDiffUtil(oldPage)
        }
    }

    fun navigateToLastPage() {
        if (currentPage < totalPages) {
            val oldPage = currentPageItems.toList()
            currentPage = totalPages
            updatePageWithDiffUtil(oldPage)
        }
    }

    fun getPageInfo(): Pair<Int, Int> {

        return if (items.isEmpty()) {
            // With no entries totalPages is 0, so a fixed page 1 of 1 is reported instead.
            Pair(1, 1)
        } else {
            Pair(currentPage, totalPages)
        }
    }

     fun getLiveBlogItemsCount():Int{
         return items.size
     }

    private fun updatePageWithDiffUtil(
        oldPage: List<LiveBlogEntryModel>,
    ) {
        try {

            // Not clamped here; the navigation guards keep currentPage between 1 and totalPages,
            // so start stays within items.
            val start = (currentPage - 1) * PAGE_SIZE
            val end = minOf(start + PAGE_SIZE, items.size)
            val newPageItems = items.subList(start, end)

            val diffCallback = LiveBlogDiffCallback(
                oldPage,
                newPageItems
            )
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            // The slice is swapped in after the diff is computed but before it is dispatched, so
            // getItemCount already gives the new size when RecyclerView is notified.
            currentPageItems.clear()
            currentPageItems.addAll(newPageItems)
            diffResult.dispatchUpdatesTo(this)
        } catch (e: Exception) {
            Log.e(
                "updatePageWithDiffUtilException",
                e.stackTraceToString()
            )
        }
    }


}
