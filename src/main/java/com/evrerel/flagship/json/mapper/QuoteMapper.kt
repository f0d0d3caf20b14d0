/*
 * Copies a parsed Quote entity into a QuoteItem. The placement goes to the constructor; the header
 * flag, attribution, content and sub type are then set as they are, with no HTML processing.
 */
package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.features.articles.models.QuoteItem
import com.evrerel.flagship.json.Quote

/**
 * Quote Mapper
 */
object QuoteMapper {

    /**
     * Get Quote item
     *
     * @param entity Quote entity
     * @return QuoteItem
     */
    @JvmStatic
    fun getQuote(entity: Quote): QuoteItem {
        val item = QuoteItem(entity.getPlacement())
        item.setHeader(entity.isHeader())
        item.setAttribution(entity.getAttribution())
        item.setContent(entity.getContent())
        item.setSubType(entity.getSubType())
        return item
    }
}
