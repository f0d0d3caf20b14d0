/*
 * Kotlin extension helpers: one merges font pairs into a map, the other checks a nullable string
 * for any of several substrings.
 */
package com.sollario.timessdk.util

import com.sollario.configlib.model.Font
import com.sollario.configlib.util.TemplateConsts

/**
 * Returns the same map it was called on. A null list leaves the map unchanged, and a later pair
 * with a repeated key overwrites the earlier one.
 */
fun HashMap<TemplateConsts.TemplateFonts, Font>.insertValues(arrayList: List<Pair<TemplateConsts.TemplateFonts, Font>>?): HashMap<TemplateConsts.TemplateFonts, Font> = this.also {
    arrayList?.forEach {
        this[it.first] = it.second
    }
}

// Checks whether this string contains any of the given strings
fun String?.containsAnyOf(vararg strings: String?) : Boolean {
    // A null receiver, an empty argument list or all-null items all give false. For example,
    // "abc".containsAnyOf(null, "bc") skips the null and returns true.
    if(this != null) {
        strings.forEach { item ->
            if (item != null && this.contains(item)) {
                return true
            }
        }
    }
    return false
}
