/*
 * Template actions of the article pop-over header; null when not supplied.
 */
package com.sollario.configlib.model

data class ArticlePopOverHeader(
        val actions: List<TemplateAction>? = null
)
