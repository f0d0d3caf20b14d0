/*
 * Implements IBrowsable with constants only: each String getter returns an empty string, the
 * numeric getters return zero, and both flags return false. The class holds no state, so every
 * instance answers identically.
 */
package com.sollario.readerui.component.model

import com.sollario.reader_sdk.component.listener.IBrowsable

class NoItemsModel : IBrowsable {

    override fun getId(): String = ""

    override fun getDisplayName(): String = ""

    override fun getPageId(): String = ""

    override fun getIosPid(): String = ""

    override fun getName(): String = ""

    override fun getDate(): String = ""

    override fun getImage(): String = ""

    override fun getPubGuid(): String = ""

    override fun getEditionGuid(): String = ""

    override fun getLastModified(): Long = 0

    override fun getPageNum(): Int = 0

    /**
     * Both boolean queries answer false on every call because no field exists to change them.
     */
    override fun isEncrypted(): Boolean = false

    override fun shouldUseCustomName(): Boolean = false

}
