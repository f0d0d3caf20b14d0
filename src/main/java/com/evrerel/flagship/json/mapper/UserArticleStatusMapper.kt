/*
 * Turns a loaded article model into the summary record for a list of the user's articles. Each
 * field comes from the article's item list through the public helpers: byline items, the first
 * date item, the first non-kicker text item and the first media item. Missing pieces become empty
 * strings, and an empty image URL selects the no-photo row type.
 */
package com.evrerel.flagship.json.mapper

import android.text.Html
import android.text.TextUtils
import com.evrerel.flagship.ArticleModelItem
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.models.BylineModel
import com.evrerel.flagship.features.articles.models.DateModel
import com.evrerel.flagship.features.articles.models.KickerModel
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.models.TextItem
import com.evrerel.flagship.features.articles.models.UserArticleStatus
import com.evrerel.flagship.features.articles.mypost.UserArticleStatusAdapter
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * This class converts an ArticleModel to a UserArticleStatus
 *
 */
object UserArticleStatusMapper {
    @JvmStatic
    fun getUserArticleStatus(url: String, articleModel: ArticleModel): UserArticleStatus {
        val userArticleStatus = UserArticleStatus()

        userArticleStatus.articleUrl = url
        userArticleStatus.headline = articleModel.title
        userArticleStatus.byLine = getByline(articleModel)
        userArticleStatus.timeStamp = getTimestamp(articleModel)
        userArticleStatus.summary = getSummary(articleModel.items)
        userArticleStatus.imageUrl = getImageUrl(articleModel)
        userArticleStatus.timeStamp = getTimestamp(articleModel)
        // getImageUrl never returns null, so only an empty string picks the no-photo type.
        userArticleStatus.type = if (TextUtils.isEmpty(userArticleStatus.imageUrl)) UserArticleStatusAdapter.TYPE_NO_PHOTO else UserArticleStatusAdapter.TYPE_PHOTO

        return userArticleStatus
    }

    @JvmStatic
    fun getSummary(titleItems: List<ArticleModelItem>?): String {
        if (titleItems == null) return ""
        // Takes the first text item that is not a kicker; a list holding only kickers, or no text,
        // gives "".
        val summary = titleItems.firstNotNullOfOrNull {
            if (it is TextItem && it !is KickerModel) {
                it
            } else {
                null
            }
        }
        return if (summary != null) summary.content else ""
    }

    @JvmStatic
    fun getByline(articleModel: ArticleModel): String {
        val contributorsBuilder = StringBuilder()

        // Each non-empty byline is stripped of HTML markup and followed by a newline, so contents
        // "A" and "<b>B</b>" build "A\nB\n".
        articleModel.items.filterIsInstance<BylineModel>().map { it.content }.filter { !TextUtils.isEmpty(it) }.forEach {
            contributorsBuilder.append(Html.fromHtml(it).toString() + "\n")
        }
        // Drops the trailing newline, giving "A\nB".
        if (contributorsBuilder.isNotEmpty()) contributorsBuilder.delete(
            contributorsBuilder.length - 1,
            contributorsBuilder.length
        )
        return if (contributorsBuilder.isEmpty()) "" else contributorsBuilder.toString()
    }

    @JvmStatic
    fun getTimestamp(articleModel: ArticleModel): String {
        val timeBuilder = StringBuilder()
        // Only the first date item is used, and a zero or negative time leaves the result empty.
        val dateModel = articleModel.items.find { it is DateModel } as? DateModel
        if (dateModel != null && dateModel.content > 0) {
            dateToString(dateModel.content, timeBuilder)
        }
        return timeBuilder.toString()
    }

    /**
     * Appends the given timestamp, formatted as "Month day, year", to [sb].
     *
     * @param time A timestamp in milliseconds
     * @param sb The builder the formatted date is appended to
     * @return The builder's contents after appending
     */
    fun dateToString(time: Long, sb: StringBuilder): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        sb.append(
            DateFormatSymbols().months[calendar[Calendar.MONTH]] + " " + calendar[Calendar.DAY_OF_MONTH] + ", " + calendar[Calendar.YEAR]
        )
        // Returns everything in sb, including any text it held before the call.
        return sb.toString()
    }

    @JvmStatic
    fun getImageUrl(articleModel: ArticleModel): String {
        val mediaList: List<MediaItem> = articleModel.items.filterIsInstance<MediaItem>()
        // Only the first media item counts; a null surfaceUrl also gives "".
        if (mediaList.isEmpty()) return ""
        return mediaList.first().surfaceUrl ?: ""
    }
}
