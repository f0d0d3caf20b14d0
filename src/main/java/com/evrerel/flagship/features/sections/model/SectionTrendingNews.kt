/*
 * Ties trending items to a section path and a mutable position, which defaults to -1.
 */
package com.evrerel.flagship.features.sections.model

data class SectionTrendingNews(val sectionPath: String? = "",
                               var sectionPosition: Int? = -1,
                               val trendingItems: TrendingItems? = TrendingItems())
