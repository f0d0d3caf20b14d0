/*
 * Paywall settings: whether it is on, and the monthly article allowance.
 */
package com.main.paywall;

public interface IPaywallBaseConfig {
    boolean isTurnedOn();

    int getArticlesAllowedPerMonth();
}
