package com.elrifen

/** A connection configured for an interaction: its id and parameter values. */
interface Connection {
    val id: String
    val parameters: Map<String, List<String>?>
}
