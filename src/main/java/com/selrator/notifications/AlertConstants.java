/*
 * Shared string constants naming alert target types: web or deep link.
 */
package com.selrator.notifications;

public interface AlertConstants {
    static String TYPE_WEB = "WEB";
    static String TYPE_DEEP_LINK = "TYPE_DEEP_LINK";
}
