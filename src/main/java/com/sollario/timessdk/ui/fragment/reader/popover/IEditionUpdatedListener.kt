/*
 * Callbacks through which a popover hands edition update choices to its host.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

interface IEditionUpdatedListener {
    fun closeDialog()
    fun downloadNewEdition()
    fun openCurrentPageAsStandalone(isUpdate: Boolean)
    fun forceUpdateContent(editionGuid: String?)
}
