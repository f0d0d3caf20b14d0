/*
 * Binds one live-blog entry into its row. Two text views get the publish time, once as a relative
 * phrase and once as an English calendar date, and a third gets the author. A nested vertical list
 * shows the entry's content items through LiveBlogPostItemsRecyclerAdapter. Each bind call
 * installs a fresh layout manager and a fresh adapter on that nested list and passes the shared
 * helper along.
 */
package com.evrerel.flagship.features.articles.liveblog.recycler

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogEntryModel
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.lorvalor.android.articles.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class LiveBlogContentViewHolder(itemView: View, val helper: RecyclerAdapterHelper) :
    RecyclerView.ViewHolder(itemView) {

    val liveBlogPostDateAgo: TextView = itemView.findViewById(R.id.postDateTimeAgo)
    private val liveBlogPostDate: TextView = itemView.findViewById(R.id.postDate)
    private val liveBlogPostAuthor: TextView = itemView.findViewById(R.id.postAuthor)
    private val liveBlogPostItemsRV: RecyclerView = itemView.findViewById(R.id.liveBlogPostItemsRV)

    fun bind(item: LiveBlogEntryModel) {
        liveBlogPostDateAgo.text = timeAgo(item.publishedTimestamp)
        liveBlogPostDate.text = formatTimestampToDateString(item.publishedTimestamp)
        liveBlogPostAuthor.text = item.author

        liveBlogPostItemsRV.layoutManager = LinearLayoutManager(itemView.context)
        liveBlogPostItemsRV.adapter =
            LiveBlogPostItemsRecyclerAdapter(item.items, itemView, helper)
    }

    private fun formatTimestampToDateString(timestamp: Long): String {
        val date = Date(timestamp) // Convert the timestamp to a Date object
        // The pattern gives the full month name in English, a two-digit day and a four-digit year,
        // formatted in the device's default time zone as SimpleDateFormat does unless told
        // otherwise.
        val sdf = SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH)
        return sdf.format(date)
    }

    /**
     * Picks the largest unit that is at least one, truncating, with 30-day months and 365-day
     * years. A post 45 days old gives months = 1 and reads "1 month ago", and one 400 days old
     * reads "1 year ago". Under a second, or a future timestamp whose difference is negative,
     * falls through to "just now".
     */
    fun timeAgo(timestamp: Long): String {
        val now = System.currentTimeMillis()
        val diff = now - timestamp
        val seconds = TimeUnit.MILLISECONDS.toSeconds(diff)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
        val hours = TimeUnit.MILLISECONDS.toHours(diff)
        val days = TimeUnit.MILLISECONDS.toDays(diff)
        val weeks = days / 7
        val months = days / 30
        val years = days / 365

        return when {
            years > 0 -> "$years ${if (years == 1L) "year" else "years"} ago"
            months > 0 -> "$months ${if (months == 1L) "month" else "months"} ago"
            days > 0 -> "$days ${if (days == 1L) "day" else "days"} ago"
            hours > 0 -> "$hours ${if (hours == 1L) "hour" else "hours"} ago"
            minutes > 0 -> "$minutes ${if (minutes == 1L) "minute" else "minutes"} ago"
            seconds > 0 -> "a few seconds ago"
            else -> "just now"
        }
    }
}
