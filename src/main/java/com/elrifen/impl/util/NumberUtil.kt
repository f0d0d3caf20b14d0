package com.elrifen.impl.util

object NumberUtil {

    fun isNaN(value: String?): Boolean {
        // Null, empty or whitespace-only input counts as not a number.
        if (value == null || value.isBlank()) {
            return true
        }

        try {
            value.toDouble()
        } catch (ex: NumberFormatException) {
            return true
        }

        return false
    }

}
