package com.sollario.psreadersdkcontainer.model

import com.sollario.reader_sdk.component.listener.IBrowsable

/** Placeholder row shown in place of the archive when there is no connection. */
class NoInternetModel : IBrowsable {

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

    override fun isEncrypted(): Boolean = false

    override fun shouldUseCustomName(): Boolean = false
}
