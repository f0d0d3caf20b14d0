/*
 * Landscape and portrait strings of the subscriptions hero, both nullable.
 */
package com.sollario.configlib.model

data class SubscriptionsHeroConfig(
        val landscape: String? = null,
        val portrait: String? = null
)
