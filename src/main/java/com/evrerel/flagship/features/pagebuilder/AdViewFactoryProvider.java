/*
 * Supplies the ad view factory that callers use to build ads.
 */
package com.evrerel.flagship.features.pagebuilder;

public interface AdViewFactoryProvider {

    AdViewFactory getAdViewFactory();
}
