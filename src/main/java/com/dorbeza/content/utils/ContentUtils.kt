/*
 * Turns the user's selected topic and subtopic ids into lowercase WordPress term strings, using a
 * topics configuration parsed from a bundled raw JSON resource. mapTopicsToWordPressTerms is the
 * only public entry point. It reads and parses the resource through getYourNewsTopicsConfig and
 * mapJsonToYourNewsTopicsConfig, and builds the set of known ids with
 * generateValidYourNewsSections. It then matches each known selection against the config tree. The
 * resource is read again on every call, and nothing is cached between calls.
 */
package com.dorbeza.content.utils

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorbeza.R
import com.selrator.config.Topic
import com.selrator.config.YourNewsTopicsConfig
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * Utility class with some content utils.
 */
class ContentUtils {

    companion object {

        val TOPICS_URL_FILTER_PARAM = "?topics="

        /**
         * Map the topics selected by the user to wordpress terms
         * @param selectedTopics topics selected by the user
         */
        @JvmStatic
        fun mapTopicsToWordPressTerms(selectedTopics: List<String>, context: Context): List<String> {
            // Any exception in this block, including a failure to read or parse the config, is
            // logged and becomes an empty list instead of reaching the caller.
            try {
                val topicsToFilter = mutableListOf<String>()
                val yourNewsTopicsConfig: List<Topic> =
                    getYourNewsTopicsConfig(context).topics
                val validYourNewsTopics = generateValidYourNewsSections(yourNewsTopicsConfig)
                // Selections that are not in the config are dropped. The remaining ids keep their
                // order and duplicates, so a repeated id yields a repeated term.
                val validSelectedTopics = selectedTopics.filter { selectedTopic ->
                    validYourNewsTopics.contains(selectedTopic)
                }
                validSelectedTopics.forEach { validSelectedTopic ->
                    for (yourNewsTopicConfig in yourNewsTopicsConfig) {
                        if (validSelectedTopic == yourNewsTopicConfig.id) {
                            // An explicit wordPressTerm wins. Otherwise the id is lowercased and
                            // its slashes removed, e.g. id "World/Europe" with no term gives
                            // "worldeurope".
                            val wpTerm = yourNewsTopicConfig.wordPressTerm?.lowercase()
                                ?: yourNewsTopicConfig.id.lowercase()
                                    .replace("/", "")
                            topicsToFilter.add(wpTerm)
                            // continue only moves on to the next top-level topic, so the rest of
                            // the config entries are still scanned after a match.
                            continue
                        } else if (!yourNewsTopicConfig.subTopics.isNullOrEmpty()) {
                            for (yourNewsSubTopicConfig in yourNewsTopicConfig.subTopics!!) {
                                if (validSelectedTopic == yourNewsSubTopicConfig.id) {
                                    val wpTerm =
                                        yourNewsSubTopicConfig.wordPressTerm?.lowercase()
                                            ?: yourNewsSubTopicConfig.id.lowercase()
                                                .replace("/", "")
                                    topicsToFilter.add(wpTerm)
                                    // break ends only the subtopic scan of this topic; the outer
                                    // loop still visits the topics that follow.
                                    break
                                }
                            }
                        }
                    }
                }
                return topicsToFilter
            } catch (ex: Exception) {
                Log.e("mapTopicsToWordPressTermsException", ex.stackTraceToString())
                return listOf()
            }
        }

        /**
         * Flattens the top-level ids and their direct subtopic ids into one set, which is used
         * only for membership checks.
         */
        private fun generateValidYourNewsSections(yourNewsTopicsConfigList: List<Topic>): Set<String> {
            val validSections = mutableSetOf<String>()
            yourNewsTopicsConfigList.forEach { yourNewsTopicsConfig ->
                validSections.add(yourNewsTopicsConfig.id)
                yourNewsTopicsConfig.subTopics?.forEach { subTopic ->
                    validSections.add(subTopic.id)
                }
            }
            return validSections
        }

        /**
         * Reads the raw resource line by line and appends the lines without separators, then hands
         * the joined text to Gson.
         */
        private fun getYourNewsTopicsConfig(context: Context): YourNewsTopicsConfig {
            val reader = BufferedReader(
                InputStreamReader(context.resources
                    .openRawResource(R.raw.your_news_topics_config))
            )
            var line: String? = null
            val sb = StringBuilder()
            try {
                while (reader.readLine().also { line = it } != null) {
                    sb.append(line)
                }
            } catch (e: IOException) {
                // After a read error, the text gathered so far is still passed to the parser
                // below.
                Log.e("getYourNewsTopicsConfigException", e.stackTraceToString())
            } finally {
                // Closing in finally releases the resource stream whether or not reading failed.
                try {
                    reader.close()
                } catch (e: IOException) {
                    Log.e("getYourNewsTopicsConfigException", e.stackTraceToString())
                }
            }
            return mapJsonToYourNewsTopicsConfig(sb.toString())
        }

        private fun mapJsonToYourNewsTopicsConfig(jsonString: String): YourNewsTopicsConfig {
            // The anonymous TypeToken subclass captures the full type for Gson.
            val itemType = object : TypeToken<YourNewsTopicsConfig>() {}.type
            return Gson().fromJson(jsonString, itemType)
        }

    }

}
