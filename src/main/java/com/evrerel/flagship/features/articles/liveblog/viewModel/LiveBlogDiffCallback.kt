/*
 * Compares two snapshots of live blog entries for RecyclerView's DiffUtil. Sizes and elements are
 * read by position from the two lists passed in, and entries are matched only by
 * lastUpdateTimestamp.
 */
package com.evrerel.flagship.features.articles.liveblog.viewModel

import androidx.recyclerview.widget.DiffUtil
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogEntryModel

class LiveBlogDiffCallback constructor(
    private val oldLiveBlogEntries: List<LiveBlogEntryModel>,
    private val newLiveBlogEntries: List<LiveBlogEntryModel>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldLiveBlogEntries.size
    }

    override fun getNewListSize(): Int {
        return newLiveBlogEntries.size
    }

    /**
     * Identity and contents use the same timestamp test. An entry whose timestamp changes is
     * therefore seen as removed and inserted, never as changed in place.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldLiveBlogEntries[oldItemPosition].lastUpdateTimestamp ==
                newLiveBlogEntries[newItemPosition].lastUpdateTimestamp
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldLiveBlogEntries[oldItemPosition].lastUpdateTimestamp ==
                newLiveBlogEntries[newItemPosition].lastUpdateTimestamp
    }
}
