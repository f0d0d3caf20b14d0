/*
 * One forwarded page event: its type and optional payload.
 */
package com.quadator.connatixplayersdk.external

data class PlayerEvent(val type: EventType, val payload: String?)
