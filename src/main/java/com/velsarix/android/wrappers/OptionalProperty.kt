package com.velsarix.android.wrappers

/**
 * A property that is either Present (with a value, maybe null) or absent.
 */
abstract class OptionalProperty
