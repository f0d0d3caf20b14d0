package com.fensaza.models.user

/** The result of evaluating one feature flag for one user. */
class GetFlag(private val enabled: Boolean, private val variables: Map<String, Any?>) {
    fun isEnabled(): Boolean = enabled

    fun getVariables(): Map<String, Any?> = if (enabled) variables else emptyMap()

    fun getVariable(key: String, defaultValue: Any?): Any? = if (enabled && variables.containsKey(key)) variables[key] else defaultValue
}
