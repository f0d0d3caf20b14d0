/*
 * Callback for an asynchronous result: a data object on success or a reason string on failure.
 */
package com.fensaza.interfaces

interface IVwoListener {
    fun onSuccess(data: Any)

    fun onFailure(reason: String)
}
