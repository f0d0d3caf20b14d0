package com.selrator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.main.paywall.PaywallHelper;
import com.main.paywall.model.ArticleMeta;
import com.main.paywall.ui.BlockingActivity;
import com.main.paywall.ui.LoginActivity;
import com.main.paywall.util.Common;

/**
 * The paywall decisions every app shares, answered by {@link PaywallHelper}; the app supplies the
 * rest.
 */
public abstract class AbstractBasePaywallManager implements PaywallManager {

    /**
     * Opens login, or registration when isCreation is set.
     */
    @Override
    public void startWebviewLoginFlow(Activity activityContext, boolean isCreation) {
        Intent intent = new Intent(activityContext, LoginActivity.class);
        intent.putExtra(LoginActivity.VIEW_TYPE, isCreation ? 1 : 0);
        activityContext.startActivity(intent);
    }

    @Override
    public String getSessionCookie() {
        return PaywallHelper.getInstance().getSessionCookie();
    }

    /**
     * Apps that register through the Facebook API override this; by default none is sent.
     */
    @Override
    public String getFacebookSecretForAPI(Context context) {
        return null;
    }

    /**
     * "paidOnly" content gets the subscriber-only screen, anything else the limit-reached one.
     */
    @Override
    public Intent getBlockingActivityIntent(Context context, String source) {
        return BlockingActivity.getLauncherIntent(context, ArticleMeta.PAID_ONLY.equals(source)
                ? Common.BlockingViewType.SubscriberOnly : Common.BlockingViewType.LimitReached);
    }

    /**
     * Maps an access level (e.g. "yellow") to its metering code (e.g. "meteredThenPaid").
     */
    @Override
    public String getMeteringCode(String accessLevel) {
        return ArticleMeta.getMeteringCode(accessLevel);
    }

    @Override
    public boolean isAtLimit(PaywallArticleMeta paywallArticleMeta) {
        return PaywallHelper.getInstance().isAtLimit(new ArticleMeta(paywallArticleMeta.getArticleUrl(), paywallArticleMeta.getAccessLevel()));
    }
}
