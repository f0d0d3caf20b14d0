/*
 * Style of one browser in ReaderSettings: a background colour, an optional highlight colour, a
 * Toolbar defaulting to an empty one, and fonts kept as fontMap.
 */
package com.sollario.configlib.model

import com.sollario.configlib.util.TemplateConsts

class StyleSettings(
        val backgroundColor: String = "",
        val highlightColor: String? = null,
        val toolbarConfig: Toolbar = Toolbar(),
        fonts: HashMap<TemplateConsts.TemplateFonts, Font>? = null
) {
        val fontMap: HashMap<TemplateConsts.TemplateFonts, Font>? = fonts
}
