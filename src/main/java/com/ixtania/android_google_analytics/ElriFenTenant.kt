/*
 * Holds the two profile-property key names, email and auth0 ID, used by one ElriFen tenant.
 */
package com.ixtania.android_google_analytics

data class ElriFenTenant(val email: String, val auth0ID: String)
