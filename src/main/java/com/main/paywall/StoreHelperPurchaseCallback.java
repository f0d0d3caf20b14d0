/*
 * Empty type passed to IBillingHelper.startPurchaseFlow; it declares no methods.
 */
package com.main.paywall;

public interface StoreHelperPurchaseCallback {
}
