/*
 * Empty type passed to IBillingHelper.init; it declares no methods.
 */
package com.main.paywall;

public interface StoreHelperInitCallback {
}
