/*
 * Holds the four nullable parts of the subscriptions section, with the login page and privacy
 * types nested here.
 */
package com.sollario.configlib.model

/** The "subscriptions" section of the config, read by Gson. */
data class SubscriptionsConfig(
        val hero: SubscriptionsHeroConfig? = null,
        val login: Login? = null,
        val loginpage: LoginPage? = null,
        val privacy: Privacy? = null
) {
    /**
     * Login page links: the subscribe URL and the login URL.
     */
    data class LoginPage(
            val subscribeurl: String? = null,
            val loginurl: String? = null
    )

    /**
     * Privacy notice text and its link.
     */
    data class Privacy(
            val text: String? = null,
            val url: String? = null
    )
}
