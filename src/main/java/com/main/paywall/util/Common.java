package com.main.paywall.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Values shared by the paywall screens.
 */
public class Common {

    /**
     * Why the blocking screen is shown.
     */
    public enum BlockingViewType {
        LimitReached,
        SubscriberOnly,
        SpecialSection
    }

    public static final Pattern emailPattern = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * Settings label for each subscription provider, keyed by the upper-cased provider name.
     */
    public static final Map<String, String> AUTHORIZATION_MESSAGES;

    static {
        Map<String, String> messages = new HashMap<>();
        messages.put("GOOGLE", "Paid via Google Play");
        messages.put("APPSTORE-ALL", "Unlimited Digital Access");
        messages.put("APPSTORE-APPONLY", "App-Only Access");
        messages.put("DIGITAL", "Unlimited Digital Access");
        messages.put("NAVIGASUB", "Full Digital Access");
        AUTHORIZATION_MESSAGES = Collections.unmodifiableMap(messages);
    }
}
