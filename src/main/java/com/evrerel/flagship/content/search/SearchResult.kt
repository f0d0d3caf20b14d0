package com.evrerel.flagship.content.search

// Search results
data class SearchResult(
    val total: Int,
    val items: List<SearchResultItem>?
)
