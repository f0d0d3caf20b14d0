package com.elrifen

/**
 * List of error types
 */
sealed class Error {
    /**
     * Error thrown when the SDK is called before being enabled.
     */
    data object NotEnabled : Error()

    /**
     * Error thrown when the SDK is called after being enabled.
     */
    data object AlreadyEnabled : Error()

    /**
     * Error thrown when there's no network connection.
     */
    data object NoNetworkConnectionError : Error()

    /**
     * Error thrown when there's an unexpected error.
     *
     * @property message the detailed message from the exception.
     */
    data class InternalError(val message: String) : Error()

    /**
     * Error thrown when there's an error while retrieving the interactions.
     *
     * @property message the detailed message from the exception.
     */
    data class InteractionRetrievalError(val message: String) : Error()

    /**
     * Error thrown when there's invalid parameter passed to the SDK.
     *
     * @property message the detailed message from the exception.
     */
    data class InvalidParameters(val message: String) : Error()

    /**
     * Error thrown when there's unsupported Android API.
     *
     * @property message the detailed message from the exception.
     */
    data class UnsupportedAndroidAPI(val message: String) : Error()
}
