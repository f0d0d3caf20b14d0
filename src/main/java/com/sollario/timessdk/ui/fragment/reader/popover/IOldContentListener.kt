/*
 * Callback of the old-article popover, given the edition guid read from its arguments.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

interface IOldContentListener {
    fun closeDialog(editionGuid: String?)
}
