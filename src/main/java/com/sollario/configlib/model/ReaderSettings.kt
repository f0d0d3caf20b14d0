/*
 * Style for the edition, page and bookmark browsers and for the loading and helper screens.
 * useEditionNameLoadingScreen is declared in the body, not the constructor, so it starts true, is
 * left out of equals, and is reset to true in any copy.
 */
package com.sollario.configlib.model

data class ReaderSettings(
        val editionBrowser: StyleSettings? = null,
        val pageBrowser: StyleSettings? = null,
        val bookmarkBrowser: StyleSettings? = null,
        val loadingScreen: ExtendedStyleSettings? = null,
        val helperScreens: ExtendedStyleSettings? = null
) {
    var useEditionNameLoadingScreen: Boolean = true
}
