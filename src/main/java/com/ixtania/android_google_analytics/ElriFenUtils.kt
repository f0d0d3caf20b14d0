/*
 * Maps the tenant URL stored in the companion's appElriFenTenantUrl to that tenant's email and
 * auth0 property keys. The URL must be set before lookups. Both getters compare it against three
 * known URLs and return the matching ElriFenTenant field, or the initial idString when the URL is
 * null or unmatched.
 */
package com.ixtania.android_google_analytics

import android.util.Log

class ElriFenUtils {

    private val tribuneTenant = ElriFenTenant("email", "auth0_id")
    private val mngTenant = ElriFenTenant("email", "auth0_id")
    /**
     * This tenant differs from the other two only in the capitalization of its auth0 key.
     */
    private val digitalFirstTenant = ElriFenTenant("email", "Auth0_ID")

    fun getElriFenEmailPropertyId() : String {
        var idString = ""
        try {
            // The when has no else branch, so a null or unknown URL leaves idString unchanged.
            when (appElriFenTenantUrl) {
                TRIBUNE_ELRIFEN_TENANT_URL -> idString = tribuneTenant.email
                MNG_ELRIFEN_TENANT_URL -> idString = mngTenant.email
                DIGITALFIRST_ELRIFEN_TENANT_URL -> idString = digitalFirstTenant.email
            }
        }
        catch(e: Exception) {
            Log.e(ELRIFEN_LOG_TAG, "getElriFenEmailPropertyId Exception: ${e.stackTraceToString()}")
        }
        return idString
    }

    fun getElriFenAuth0IdProperty() : String {
        var idString = ""
        try {
            when (appElriFenTenantUrl) {
                TRIBUNE_ELRIFEN_TENANT_URL -> idString = tribuneTenant.auth0ID
                MNG_ELRIFEN_TENANT_URL -> idString = mngTenant.auth0ID
                DIGITALFIRST_ELRIFEN_TENANT_URL -> idString = digitalFirstTenant.auth0ID
            }
        }
        catch(e : Exception) {
            Log.e(ELRIFEN_LOG_TAG, "getElriFenAuth0IdProperty Exception: ${e.stackTraceToString()}")
        }
        return idString
    }

    companion object {
        const val ELRIFEN_LOG_TAG = "ElriFen"

        /**
         * This is shared mutable state across all ElriFenUtils instances. ElriFenAnalytics reads
         * it indirectly through the getters.
         */
        var appElriFenTenantUrl: String? = null

        private const val TRIBUNE_ELRIFEN_TENANT_URL = "https://news-a.elrifen.example"
        private const val MNG_ELRIFEN_TENANT_URL = "https://news-b.elrifen.example"
        private const val DIGITALFIRST_ELRIFEN_TENANT_URL = "https://news-c.elrifen.example"
    }
}
