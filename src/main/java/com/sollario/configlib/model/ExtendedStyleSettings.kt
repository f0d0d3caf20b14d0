/*
 * Style of the loading and helper screens in ReaderSettings: a background colour, an exit button
 * style and a font map keyed by TemplateConsts.TemplateFonts, passed in as fonts and kept as
 * fontMap.
 */
package com.sollario.configlib.model

import com.sollario.configlib.util.TemplateConsts

class ExtendedStyleSettings(
        val backgroundColor: String? = null,
        val exitButtonStyle: ButtonStyle? = null,
        fonts: HashMap<TemplateConsts.TemplateFonts, Font>? = null
) {
        val fontMap: HashMap<TemplateConsts.TemplateFonts, Font>? = fonts
}
