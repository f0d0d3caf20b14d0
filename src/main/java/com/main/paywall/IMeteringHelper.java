/*
 * Declares per-article metering checks, configured through init with a paywall config.
 */
package com.main.paywall;

import com.main.paywall.model.ArticleMeta;

public interface IMeteringHelper {
    void init(IPaywallBaseConfig config);

    boolean shouldShowPaywall(ArticleMeta item);

    boolean isAtLimit(ArticleMeta item);
}
