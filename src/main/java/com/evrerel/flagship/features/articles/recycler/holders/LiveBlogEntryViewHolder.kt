/*
 * Shows a live blog's entries one page at a time in a nested RecyclerView, with first, previous,
 * next and last controls and a page label both above and below the list. bind builds a new
 * LiveBlogContentRecyclerAdapter over the entries and passes it a callback that refreshes the
 * controls. Only after that does it wire the click listeners, so the lateinit adapter is set
 * before any listener or refresh reads it. Every navigation changes the page in the adapter first
 * and then reads the page info back. The bottom controls also move focus to the top page label.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel
import com.evrerel.flagship.features.articles.liveblog.recycler.LiveBlogContentRecyclerAdapter
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.lorvalor.android.articles.R

private const val TAG = "LiveBlogEntryViewHolder"

class LiveBlogEntryViewHolder(view: View) : ArticleContentViewHolder(view) {

    val view: View = view

    val liveBlogRecycler: RecyclerView = view.findViewById(R.id.liveBlogRV)

    private val btnPrevTop: Button = view.findViewById(R.id.paginationPrevBTN)
    private val btnNextTop: Button = view.findViewById(R.id.paginationNextBTN)
    private val btnFirstTop: Button = view.findViewById(R.id.paginationFirstBTN)
    private val btnLastTop: Button = view.findViewById(R.id.paginationLastBTN)
    private val tvPageInfoTop: TextView = view.findViewById(R.id.paginationPagesTV)

    private val btnPrevBottom: Button = view.findViewById(R.id.paginationPrevBottomBTN)
    private val btnNextBottom: Button = view.findViewById(R.id.paginationNextBottomBTN)
    private val btnFirstBottom: Button = view.findViewById(R.id.paginationFirstBottomBTN)
    private val btnLastBottom: Button = view.findViewById(R.id.paginationLastBottomBTN)
    private val tvPageInfoBottom: TextView = view.findViewById(R.id.paginationPagesBottomTV)

    private val emptyLiveBlogTV: TextView = view.findViewById(R.id.emptyLiveBlogTV)

    /**
     * Replaced on every bind and read by the refresh and click handlers, so none of them may run
     * before the first bind.
     */
    private lateinit var liveBlogContentAdapter: LiveBlogContentRecyclerAdapter

    override fun bind(item: Any, position: Int, helper: RecyclerAdapterHelper) {
        super.bind(item, position, helper)

        val liveBlogContent = (item as LiveBlogModel).entries

        // A new layout manager and adapter are made on each bind, so a recycled holder does not
        // keep the previous item's pages.
        liveBlogRecycler.layoutManager = LinearLayoutManager(view.context)
        liveBlogContentAdapter =
            LiveBlogContentRecyclerAdapter(
                liveBlogContent.toMutableList(),
                helper,
                liveBlogRecycler,
            ) {
                // The adapter calls this back when it wants the controls refreshed from its own
                // side.
                updatePaginationButtonsAndText()
            }

        liveBlogRecycler.adapter = liveBlogContentAdapter

        liveBlogContentAdapter.updateItems(liveBlogContent)

        // Syncs the controls once with the adapter's starting page, before any click has happened.
        updatePaginationButtonsAndText()
        // setOnClickListener replaces the listener set by an earlier bind, so rebinding does not
        // stack handlers.
        initClickListeners()
    }

    private fun updatePaginationButtonsAndText() {
        // getPageInfo returns the current page and the total page count as a pair; going by the
        // checks below, pages count from 1.
        val (currentPage, totalPages) = liveBlogContentAdapter.getPageInfo()

        val liveBlogItemsCount = liveBlogContentAdapter.getLiveBlogItemsCount()

        // Example: page 1 of 5 disables previous and first and enables next and last; page 5 of 5
        // does the opposite; 1 of 1 disables all four.
        val canPreviousPage = currentPage > 1
        val canNextPage = currentPage < totalPages

        val pageText = "$currentPage of $totalPages"

        // The empty message depends only on the item count, not on the page numbers.
        if (liveBlogItemsCount == 0) {
            emptyLiveBlogTV.visibility = View.VISIBLE
        } else {
            emptyLiveBlogTV.visibility = View.GONE
        }

        // Update top pagination
        tvPageInfoTop.text = pageText
        btnPrevTop.isEnabled = canPreviousPage
        btnNextTop.isEnabled = canNextPage
        // First is enabled exactly when previous is, and last exactly when next is.
        btnFirstTop.isEnabled = canPreviousPage
        btnLastTop.isEnabled = canNextPage

        // Update bottom pagination
        tvPageInfoBottom.text = pageText
        btnPrevBottom.isEnabled = canPreviousPage
        btnNextBottom.isEnabled = canNextPage
        btnFirstBottom.isEnabled = canPreviousPage
        btnLastBottom.isEnabled = canNextPage
    }

    private fun focusFirstRecyclerItem() {
        try {
            val itemCount = liveBlogRecycler.adapter?.itemCount

            if (itemCount != null && itemCount > 0) {
                // Posting runs the focus change after the current click handler has returned.
                tvPageInfoTop.post {
                    // Request focus for the view
                    tvPageInfoTop.requestFocus()

                    // Scroll the page info into view
                    val parent = tvPageInfoTop.parent
                    // Asking the parent to bring the label into focus lets an enclosing scrolling
                    // container scroll it into view.
                    parent.requestChildFocus(tvPageInfoTop, tvPageInfoTop)
                }
            }
        } catch (e: Exception) {
            // Failures are only logged, so a focus problem never stops the page change itself.
            Log.e(TAG + " focusFirstRecyclerItemException", e.stackTraceToString())
        }
    }

    private fun initClickListeners() {
        // Top pagination click listeners
        btnNextTop.setOnClickListener {
            // Top controls change the page in the adapter and then re-read it; they do not move
            // focus.
            liveBlogContentAdapter.navigateToNextPage()
            updatePaginationButtonsAndText()
        }

        btnPrevTop.setOnClickListener {
            liveBlogContentAdapter.navigateToPreviousPage()
            updatePaginationButtonsAndText()
        }

        btnFirstTop.setOnClickListener {
            liveBlogContentAdapter.navigateToFirstPage()
            updatePaginationButtonsAndText()
        }

        btnLastTop.setOnClickListener {
            liveBlogContentAdapter.navigateToLastPage()
            updatePaginationButtonsAndText()
        }

        // Bottom pagination click listeners
        btnNextBottom.setOnClickListener {
            // Here the focus call comes before the refresh, unlike the other bottom controls, but
            // the focus work is posted, so it runs after both.
            liveBlogContentAdapter.navigateToNextPage()
            focusFirstRecyclerItem()
            updatePaginationButtonsAndText()
        }

        btnPrevBottom.setOnClickListener {
            liveBlogContentAdapter.navigateToPreviousPage()
            updatePaginationButtonsAndText()
            focusFirstRecyclerItem()
        }

        btnFirstBottom.setOnClickListener {
            liveBlogContentAdapter.navigateToFirstPage()
            updatePaginationButtonsAndText()
            focusFirstRecyclerItem()
        }

        btnLastBottom.setOnClickListener {
            liveBlogContentAdapter.navigateToLastPage()
            updatePaginationButtonsAndText()
            focusFirstRecyclerItem()
        }
    }
}
