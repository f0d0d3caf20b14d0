package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.features.articles.models.PullQuoteItem
import com.evrerel.flagship.json.PullQuote

/**
 * Class pull quote mapper
 */
object PullQuoteMapper {

    /**
     * Convert PullQuote to PullQuoteItem
     *
     * @param entity PullQuote
     * @return PullQuoteItem
     */
    @JvmStatic
    fun getPullQuote(entity: PullQuote): PullQuoteItem {
        // Placement goes to the constructor; header flag, attribution and content are copied
        // unchanged.
        val item = PullQuoteItem(entity.getPlacement())
        item.setHeader(entity.isHeader())
        item.setAttribution(entity.getAttribution())
        item.setContent(entity.getContent())
        return item
    }
}
