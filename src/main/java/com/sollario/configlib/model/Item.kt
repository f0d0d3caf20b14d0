/*
 * One item of an archive list, as IArchiveConfigParser.parseArchiveItems returns them: guids,
 * name, type, lock flags, published JSON domain, logo path, tracking name, name override and cover
 * type, all nullable.
 */
package com.sollario.configlib.model

data class Item(
        val applicationGUID: String? = null,
        val defaultLockState: Boolean? = null,
        val guid: String? = null,
        val isLockedTemp: Boolean? = null,
        val isLocked: Boolean? = null,
        val name: String? = null,
        val type: String? = null,
        val publishedJsonDomain: String? = null,
        val datePicker: Boolean? = null,
        val logoPath: String? = null,
        val trackingName: String? = null,
        val nameOverride: String? = null,
        val coverType: String? = null
)
