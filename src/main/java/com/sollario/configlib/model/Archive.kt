/*
 * Archive settings; each field is nullable and defaults to null, so a partial set still
 * constructs.
 */
package com.sollario.configlib.model

data class Archive(
        val archiveLimit: Int? = null,
        val id: Int? = null,
        val items: List<Item>? = null,
        val layout: String? = null,
        val name: String? = null,
        val supplements: List<String>? = null,
        val dateSelectorStartDate: String? = null
)
