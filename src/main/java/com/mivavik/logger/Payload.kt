/*
 * Chainable holder for a log tag and an optional error.
 */
package com.mivavik.logger

class Payload {
  var tag: String? = TAG

  var error: Throwable? = null

  fun withTag(tag: String?): Payload {
    this.tag = tag
    return this
  }

  fun withError(e: Throwable?): Payload {
    this.error = e
    return this
  }

  companion object {

    @JvmStatic
    @JvmOverloads
    fun extra(tag: String? = null, e: Throwable? = null): Payload {
      return Payload()
        .withError(e)
        .withTag(tag)
    }

    const val TAG = "Logger"
  }
}
