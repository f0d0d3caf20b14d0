package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.features.articles.models.EmbedModel
import com.evrerel.flagship.json.EmbedItem

/**
 * This mapper deals with mapping a json entity 'embed' type to an internal model.
 *
 */
object EmbedMapper {

    /**
     * Copies content, type, mime and subType verbatim; the embed payload itself is not inspected
     * here.
     */
    @JvmStatic
    fun getEmbed(entity: EmbedItem): EmbedModel {
        val embed = EmbedModel()
        embed.content = entity.content
        embed.type = entity.type
        embed.mime = entity.mime
        embed.subType = entity.subType
        return embed
    }

}
