package com.elrifen

/** Result of an asynchronous client call. */
interface Callback {
    fun onSuccess()

    fun onError(error: Error)
}
