package com.sollario.configlib.model

import com.sollario.configlib.util.TemplateConsts

data class StyleSettings(
        val backgroundColor: String? = null,
        val highlightColor: String? = null,
        val toolbar: Toolbar? = null,
        val fonts: HashMap<TemplateConsts.TemplateFonts, Font>? = null
)
