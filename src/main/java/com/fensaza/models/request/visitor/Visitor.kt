/*
 * Visitor section of an event payload: a map of visitor properties set through setProps.
 */
package com.fensaza.models.request.visitor

class Visitor {
    var props: Map<String, Any>? = null
        private set

    fun setProps(value: Map<String, Any>?) { props = value }
}
