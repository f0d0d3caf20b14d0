/*
 * Top-level event payload; its single field d carries the event data.
 */
package com.fensaza.models.request

class EventArchPayload {
    var d: EventArchData? = null
}
