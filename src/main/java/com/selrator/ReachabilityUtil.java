/*
 * Forwards the connectivity check unchanged to the commons library's ReachabilityUtil and returns
 * its result.
 */
package com.selrator;

import android.content.Context;

public final class ReachabilityUtil {
    private ReachabilityUtil() {
    }

    public static boolean isConnectedOrConnecting(Context context) {
        return com.evrerel.android.commons.util.ReachabilityUtil.isConnectedOrConnecting(context);
    }
}
