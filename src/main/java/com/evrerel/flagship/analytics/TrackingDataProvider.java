/*
 * Declares the user, device and session values that tracking code queries, such as night mode,
 * orientation, login and subscription state, per-rule article counts and product details.
 */
package com.evrerel.flagship.analytics;

public interface TrackingDataProvider {

	public boolean isNightMode();
	public boolean isPremiumUser();
	public boolean isPortrait();
    public boolean isWpUserLoggedIn();
    public int getCurrentArticleCount();
    public String getUUID();
    public int getCurrentArticleCountForRule1();
    public String getSignInWith();
    public String getSubscriptionProvider();
    public String getZipCode();
    public String getLoggedInUserId();
    public String getProductPrice();
    public String getProductId();
    public String getaccessLevel();
    public int getCurrentArticleCountForRule2();

}
