package com.sollario.configlib.model

/** Alternative header settings keyed by the type they apply to. */
data class Alternative(
        val configs: HashMap<String, AlternativeConfig>? = null
)
