/*
 * Pairs a content object and optional caption with the article adapter's side-placement view type,
 * either for plain media or for playable media.
 */
package com.evrerel.flagship.features.articles.models

import com.evrerel.flagship.features.articles.recycler.ArticleContentRecyclerAdapter

/**
 * viewType holds a ViewType ordinal, so reordering that enum changes these values.
 */
sealed class HalfWidthContentItem(
    val obj: Any, var text: CharSequence?,
    val viewType: Int
) {

    class Media(obj: Any, text: CharSequence?) :
        HalfWidthContentItem(
            obj, text,
            ArticleContentRecyclerAdapter.ViewType.VIEW_TYPE_MEDIA_SIDE_PLACEMENT.ordinal
        )

    class PlayableMedia(
        obj: Any, text: CharSequence?
    ) : HalfWidthContentItem(
        obj,
        text,
        ArticleContentRecyclerAdapter.ViewType.VIEW_TYPE_PLAYABLE_MEDIA_SIDE_PLACEMENT.ordinal
    )
}
