/*
 * Event section of a payload: its properties, name and time, readable from outside but written
 * only through the setter methods.
 */
package com.fensaza.models.request

class Event {
    var props: Props? = null
        private set
    var name: String? = null
        private set
    var time: Long? = null
        private set

    fun setProps(value: Props?) { props = value }
    fun setName(value: String?) { name = value }
    fun setTime(value: Long?) { time = value }
}
