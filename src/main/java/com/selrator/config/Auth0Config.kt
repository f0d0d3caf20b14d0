/*
 * Auth0 sign-in and subscription-offer settings held in AppConfig's auth0 field. Every value is
 * nullable and defaults to null, so readers must handle absent keys.
 */
package com.selrator.config

class Auth0Config {
    val clientId: String? = null
    val clientCode: String? = null
    val paperCode: String? = null
    val entitlementCode: String? = null
    val mediaGroupCode: String? = null
    val domain: String? = null
    val scheme: String? = null
    val secret: String? = null
    val device: String? = null
    val monthlyOffer: String? = null
    val monthlyOfferID: String? = null
    val yearlyOfferID: String? = null
    val monthlyOfferGroupID: String? = null
    val yearlyOfferGroupID: String? = null
    val sourceSystem: String? = null
    val cepHost: String? = null
    val adsfreeHhsl: List<String>? = null

}
