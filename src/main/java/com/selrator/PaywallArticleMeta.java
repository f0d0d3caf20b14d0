package com.selrator;

/**
 * This is supplementary class for {@link PaywallManager#isAtLimit(PaywallArticleMeta)} method.
 * Useful for paywall-related controller decisions.
 */

public class PaywallArticleMeta {

    private final String articleUrl;
    private final String accessLevel;

    /**
     * Both values are stored exactly as given, including null, and never change afterwards.
     */
    public PaywallArticleMeta(final String articleUrl,
                              final String accessLevel) {
        this.articleUrl = articleUrl;
        this.accessLevel = accessLevel;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getAccessLevel() {
        return accessLevel;
    }
}
