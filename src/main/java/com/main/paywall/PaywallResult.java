package com.main.paywall;

/**
 * Outcome of a device subscription verification.
 */
public class PaywallResult {
}
