/*
 * Describes one topic node read from JSON: an id, a path given as a list of strings, path
 * exclusions, an optional term and nested subtopics that form a tree. Equality stays by reference.
 */
package com.selrator.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Topic @JvmOverloads constructor(
        @field:SerializedName("_id") val id: String,
        @field:SerializedName("path") val path: List<String>,
        @field:SerializedName("name") val name: String,
        @field:SerializedName("children") val subTopics: List<Topic>? = emptyList(),
        @field:SerializedName("pathExclusions") val pathExclusions: List<String>,
        @field:SerializedName("wpTerm") val wordPressTerm: String?) : Serializable
