/*
 * Turns the configured Section list into navigation sections in two variants: one labelled by
 * sectionName, and one that prefers sectionNavName. Each variant is built on its first request and
 * kept in its own cache field, so later calls return the same list. Neither variant looks at child
 * sections. A Section extension also converts a whole section tree into SectionModel recursively.
 */
package com.selrator.config

import com.google.gson.annotations.SerializedName
import com.evrerel.android.commons.config.BaseConfig
import com.evrerel.flagship.features.sections.model.SectionModel
import com.evrerel.flagship.features.sections.model.Section as NavSection
import java.io.Serializable

class SiteServiceConfig(val version: Int,
                        @field:SerializedName("id") val sectionId: String,
                        @field:SerializedName("children") val sections: List<Section>) : BaseConfig(), Serializable {

    /**
     * Filled by the first call to the matching getter.
     */
    private var sectionsCache: List<NavSection>? = null
    private var navSectionsCache: List<NavSection>? = null

    fun getTopSections() : List<NavSection> {
        return if (sectionsCache == null){
            extractSections(sections, ArrayList<NavSection>(), false).also {
                sectionsCache = it
            }
        } else sectionsCache ?: emptyList()
    }

    fun getTopNavSections() : List<NavSection> {
        return if (navSectionsCache == null){
            extractSections(sections, ArrayList<NavSection>(), true).also {
                navSectionsCache = it
            }
        } else navSectionsCache ?: emptyList()
    }

    /**
     * Appends one NavSection per top-level entry to the given list, in source order; for example,
     * two sections with children give exactly two entries. A null source returns the list
     * unchanged.
     */
    private fun extractSections(from: List<Section>?, to: MutableList<NavSection>, useNavName: Boolean): List<NavSection> {
        from ?: return to
        for (section in from) {
            to.add(NavSection(section.sectionPath, if (useNavName && section.sectionNavName != null) section.sectionNavName else section.sectionName))
        }
        return to
    }
}

/**
 * Converts children recursively; a null sections list passes null, not an empty list, to
 * SectionModel.
 */
fun Section.toSectionsModel(): SectionModel {
    val sectionList = this.sections?.map { it.toSectionsModel() }
    return SectionModel(sectionId, sectionPath, sectionName, sectionNavName, sectionList, syncByDefault, subType)
}
