package com.sollario.configlib.model

/** The cache keys the server gives out; a changed key makes the config download again. */
data class CacheKeyModel(
        val applicationCache: String? = null
)
