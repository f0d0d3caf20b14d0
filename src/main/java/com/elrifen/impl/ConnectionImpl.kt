/*
 * Pairs a connection id with its parameter lists, each of which may be null.
 */
package com.elrifen.impl

import com.elrifen.Connection

data class ConnectionImpl(override val id: String, override val parameters: Map<String, List<String>?>) : Connection
