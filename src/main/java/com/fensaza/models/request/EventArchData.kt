/*
 * Data section of an event payload: message, visitor and session ids, visitor agent and IP, the
 * event itself, and the visitor. Its properties are read-only from outside and written through
 * setters.
 */
package com.fensaza.models.request

import com.fensaza.models.request.visitor.Visitor
import com.google.gson.annotations.SerializedName

class EventArchData {
    var msgId: String? = null
        private set
    var visId: String? = null
        private set
    var sessionId: Long? = null
        private set
    /**
     * SerializedName makes Gson write these two under the keys visitor_ua and visitor_ip; the
     * setter names follow those keys.
     */
    @SerializedName("visitor_ua")
    var visitorUa: String? = null
        private set
    @SerializedName("visitor_ip")
    var visitorIp: String? = null
        private set
    var event: Event? = null
        private set
    var visitor: Visitor? = null
        private set

    fun setMsgId(value: String?) { msgId = value }
    fun setVisId(value: String?) { visId = value }
    fun setSessionId(value: Long?) { sessionId = value }
    fun setVisitor_ua(value: String?) { visitorUa = value }
    fun setVisitor_ip(value: String?) { visitorIp = value }
    fun setEvent(value: Event?) { event = value }
    fun setVisitor(value: Visitor?) { visitor = value }
}
