package com.quadator.connatixplayersdk.internal.models

/** Where the player script goes in the page. */
enum class Mode { scriptInHeader, scriptInBody }

data class HTMLStruct(
    val mode: Mode,
    val headerContent: String,
    val bodyContent: String,
    val script: String
)
