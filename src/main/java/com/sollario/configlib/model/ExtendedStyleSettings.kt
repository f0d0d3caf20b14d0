package com.sollario.configlib.model

import com.sollario.configlib.util.TemplateConsts

data class ExtendedStyleSettings(
        val backgroundColor: String? = null,
        val exitButtonStyle: ButtonStyle? = null,
        val fonts: HashMap<TemplateConsts.TemplateFonts, Font>? = null
)
