/*
 * Builds an AuthorInfoModel from an AuthorInfoItem, copying the header flag and falling back to
 * the name when the bio is null, empty or blank.
 */
package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.features.articles.models.AuthorInfoModel
import com.evrerel.flagship.json.AuthorInfoItem

object AuthorInfoMapper {

    @JvmStatic
    fun getAuthorInfo(entity: AuthorInfoItem): AuthorInfoModel {
        return AuthorInfoModel().apply {
            header = entity.isHeader
            bio = if (entity.bio.isNullOrBlank()) entity.name else entity.bio
        }
    }

}
