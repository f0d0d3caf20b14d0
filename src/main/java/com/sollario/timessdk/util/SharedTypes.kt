/*
 * The kinds of content a share message can be built for.
 */
package com.sollario.timessdk.util

enum class SharedTypes {
    FeedArticle,
    PopoverArticle,
    EditionPage,
    TemplateArticle,
    TemplateSection
}
