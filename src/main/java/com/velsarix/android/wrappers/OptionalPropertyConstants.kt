package com.velsarix.android.wrappers

object OptionalPropertyConstants {
    /** The marker for a property that was not supplied. */
    val absent: OptionalProperty = object : OptionalProperty() {
        override fun toString(): String = "Absent"
    }
}
