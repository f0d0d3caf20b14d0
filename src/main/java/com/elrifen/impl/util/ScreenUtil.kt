package com.elrifen.impl.util

object ScreenUtil {

    /**
     * Get the screenName from the properties. Can be "screenName", which takes precedence, or as fallback
     * "location". Removes a leading "/" if present.
     * @param properties The metadata properties
     * @return According to strategy described above.
     */
    fun getScreenNameFromProperties(properties: Map<String, Any>): String? {
        val screenName = properties["screenName"] as? String
        val location = properties["location"] as? String
        // An empty screenName falls back to location, e.g. screenName "" with location "/home"
        // gives "home".
        val determinedScreenName = if (!screenName.isNullOrEmpty()) screenName else location

        return when {
            determinedScreenName == null -> null
            // Only one leading slash is removed, so "//a" becomes "/a".
            determinedScreenName.startsWith("/") -> determinedScreenName.substring(1)
            else -> determinedScreenName
        }
    }

}
