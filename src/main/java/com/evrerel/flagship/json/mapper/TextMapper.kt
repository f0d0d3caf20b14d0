/*
 * Copies fields from parsed JSON content items into the article display models, one stateless
 * function per item type. Each function builds a fresh model and copies the header flag and
 * content from the entity. Only the text mapper derives a value, choosing the MIME type by
 * scanning the content for tags, and only the title mapper reads the surrounding native content.
 */
package com.evrerel.flagship.json.mapper

import com.evrerel.flagship.features.articles.models.KickerModel
import com.evrerel.flagship.features.articles.models.TextItem
import com.evrerel.flagship.features.articles.models.TextList
import com.evrerel.flagship.features.articles.models.TitleModel
import com.evrerel.flagship.json.KickerItem
import com.evrerel.flagship.json.ListItem
import com.evrerel.flagship.json.NativeContent
import com.evrerel.flagship.json.SanatizedHtmlItem
import com.evrerel.flagship.json.TitleItem

object TextMapper {
    @JvmStatic
    fun getTitleModel(entity: TitleItem, nativeContent: NativeContent): TitleModel {
        val title = TitleModel()
        title.header = entity.isHeader
        title.content = entity.content
        val omniture = nativeContent.omniture
        // The directory comes from the omniture block and stays null when that block is absent.
        title.directory = omniture?.directory
        return title
    }

    @JvmStatic
    fun getKickerModel(entity: KickerItem): KickerModel {
        val kicker = KickerModel()

        kicker.header = entity.isHeader
        kicker.content = entity.content
        kicker.storyType = entity.storyType
        kicker.mime = entity.mime
        return kicker
    }

    @JvmStatic
    fun getText(entity: SanatizedHtmlItem): TextItem {
        val text = TextItem()

        text.header = entity.isHeader
        text.content = entity.content
        // Content such as "a <b>x</b>" forces "text/html" whatever MIME type the entity declares;
        // plain text keeps the declared one.
        text.mime = if (containsHtmlTags(entity.content)) "text/html" else entity.mime
        text.subType = entity.subType

        return text
    }

    @JvmStatic
    fun getTextList(entity: ListItem): TextList {
        val textList = TextList()
        textList.header = entity.isHeader
        textList.content = entity.content
        textList.subType = entity.subType
        textList.mime = entity.mime
        return textList
    }

    private fun containsHtmlTags(content: String): Boolean {
        return try {
            if (content.isNotEmpty()) {
                // Matches "<", then any run of quoted strings or non-quote, non-">" characters,
                // then ">", so a quoted ">" inside a tag is allowed; "3 < 4" has no closing ">"
                // and gives false.
                Regex("<(\"[^\"]*\"|'[^']*'|[^'\">])*>").containsMatchIn(content)
            } else false
        } catch (e: Exception) {
            // Any failure while matching is treated as "no tags"
            false
        }
    }
}
