/*
 * Login part of the subscriptions config, holding only the account deletion URL.
 */
package com.sollario.configlib.model

data class Login(
        val accountDeletionUrl: String? = null
)
