/*
 * Callback the error popover's OK button calls so its host can close it.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

interface IDismissListener {
    fun dismiss()
}
