package com.velsarix.android

/** A one-shot action run by a TaskListener. */
typealias Task2 = () -> Unit

/** A callback kept by a CallbackListener. */
typealias Callback2 = () -> Unit

/** Creates a LazyValue's value from the object that owns it. */
typealias Initializer = (Any?) -> Any?
