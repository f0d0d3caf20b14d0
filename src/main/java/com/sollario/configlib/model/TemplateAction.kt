/*
 * An action given by a type, a value and a tab name, each nullable.
 */
package com.sollario.configlib.model

data class TemplateAction(
        val tabName: String? = null,
        val type: String? = null,
        val value: String? = null
)
