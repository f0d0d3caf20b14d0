/*
 * Marks an optional property whose value is present, possibly null.
 */
package com.velsarix.android.wrappers

data class Present(val value: Any?) : OptionalProperty()
