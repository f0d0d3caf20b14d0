package com.evrerel.flagship.features.sections;

/**
 * Encapsulate the common behaviour for activities that need to handle Connectivity events.
 */
public interface ConnectivityActivity {
    /**
     * Check for network connectivity.
     */
    void checkConnectivity();
}
