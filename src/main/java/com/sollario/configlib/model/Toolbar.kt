package com.sollario.configlib.model

/**
 * Header or footer settings: one ToolbarConfig per kind of page, with the colours, paddings and
 * keylines they share.
 */
data class Toolbar(
        val article: ToolbarConfig? = null,
        val backgroundColor: String? = null,
        val bookmarkArticle: ToolbarConfig? = null,
        var puzzleArticle: ToolbarConfig? = null,
        val buttonColor: String? = null,
        val highlightColor: String? = null,
        val items: List<ToolbarItem>? = null,
        val keylineBottom: Keyline? = null,
        val leftItemPadding: Padding? = null,
        val padding: Padding? = null,
        val page: ToolbarConfig? = null,
        val advert: ToolbarConfig? = null,
        val replicaArticle: ToolbarConfig? = null,
        val replicaPage: ToolbarConfig? = null,
        val rightItemPadding: Padding? = null,
        val roundedCorners: List<Any?>? = null,
        val shadowOpacity: Double? = null,
        val shadowRadius: Int? = null,
        val alternative: Alternative? = null,
        val articlePopOverHeader: ArticlePopOverHeader? = null,
        val footerColor: String? = null,
        val headerLogo: String? = null,
        val homeHeight: String? = null,
        val keylineTop: Keyline? = null,
        val naturalHeight: String? = null,
        val readerHeader: ArticlePopOverHeader? = null,
        val middleItemPadding: Padding? = null,
        val pdf: ToolbarConfig? = null,
        val title: String? = null,
        val hiddenPlugins: Boolean? = null,
        val uppercaseText: Boolean? = null
)
