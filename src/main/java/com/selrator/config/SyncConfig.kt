/*
 * Loads the sync configuration from a raw JSON resource with Gson. parse catches any failure and
 * returns an empty config, with sections null and version 0.
 */
package com.selrator.config

import android.content.Context
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.evrerel.android.commons.config.BaseConfig
import java.io.InputStreamReader

open class SyncConfig : BaseConfig() {

    @SerializedName("sections")
    var sections: List<Section>? = null
        private set

    var version: Int = 0
        private set

    companion object {
        fun parse(context: Context, resId: Int): SyncConfig {
            return try {
                val gson = Gson()
                val inputStream = context.resources.openRawResource(resId)
                // use closes the reader and its stream even when parsing throws.
                InputStreamReader(inputStream, Charsets.UTF_8).use { gson.fromJson(it, SyncConfig::class.java) }
            } catch (e: Throwable) {
                SyncConfig()
            }
        }

        /**
         * Matches by sectionId only and returns the first hit, or null when the list is null or
         * has no such id.
         */
        fun findSection(section: Section, sections: List<Section>?): Section? {
            return sections?.find { it.sectionId == section.sectionId }
        }
    }
}
