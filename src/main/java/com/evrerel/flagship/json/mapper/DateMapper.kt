package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.features.articles.models.DateModel
import com.evrerel.flagship.json.DateItem

/**
 * This mapper deals solely with mapping a json entity 'date' type to an internal model.
 *
 */
object DateMapper {

    /**
     * Copies content and subtype unchanged; no parsing or formatting of the date happens here.
     */
    @JvmStatic
    fun getDate(entity: DateItem): DateModel {
        val date = DateModel()
        date.content = entity.content
        date.subtype = entity.subtype
        return date
    }

}
