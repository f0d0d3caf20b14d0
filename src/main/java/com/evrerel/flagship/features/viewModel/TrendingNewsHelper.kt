/*
 * Holds one TrendingItems value in a static slot shared by the whole process; each save overwrites
 * the last one, and saving null clears it.
 */
package com.evrerel.flagship.features.viewModel

import com.evrerel.flagship.features.sections.model.TrendingItems

class TrendingNewsHelper {
    companion object {
        private var trendingNews: TrendingItems? = null

        @JvmStatic
        fun getTrendingNewsSaved(): TrendingItems? = trendingNews

        @JvmStatic
        fun saveTrendingNews(newTrendingNews: TrendingItems?) {
            trendingNews = newTrendingNews
        }
    }
}
