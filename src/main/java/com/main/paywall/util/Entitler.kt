package com.main.paywall.util

import android.content.Context
import androidx.annotation.Keep
import com.main.paywall.PaywallHelper
import com.main.paywall.database.DataHelper
import com.main.paywall.database.delegator.SubscriptionCursorDelegator
import com.main.paywall.database.model.Subscription
import com.selrator.config.AppConfig

/**
 * Creates Naviga subscriptions in the local subscription store
 */
@Keep
class Entitler(val ctx: Context, val appConfig: AppConfig) {

    /**
     * Call to manually create a Naviga subscription with the supplied id
     *
     * @param token Naviga subscription id that should be used to create a Naviga subscription
     */
    @Keep
    fun createNavigaSubscription(token: String) {
        // Runs before the insert, so the cleanup does not touch the new row.
        DataHelper.cleanupSubscriptionInDB()
        val subscription = Subscription()
        subscription.purchaseToken = token
        // The token is stored as given, unchecked, with synced and verified left false.
        subscription.synced = false
        subscription.verified = false
        subscription.storeType = "Full Digital Access"
        subscription.signature = "NavigaSub"
        PaywallHelper.getInstance().db.insert("subscriptionTable", null, SubscriptionCursorDelegator.getContentValues(subscription))
        // Runs after the insert so the read includes the new row.
        DataHelper.readSubscriptionFromDB()
    }

}
