package com.selrator.config

/**
 * Holds the webview session token read from the configuration
 */
public class WebviewToken {
    /**
     * Stays null until set from configuration.
     */
    public var webviewSessionBaseToken:Int? = null
}
