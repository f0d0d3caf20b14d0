/*
 * Pairs a bundle name with a section name, both non-null.
 */
package com.evrerel.flagship.features.sections.model

data class Section(val bundleName: String, val name: String)
