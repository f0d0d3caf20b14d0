/*
 * Holds paywall settings behind read-only getters for IPaywallBaseConfig; there are no setters, so
 * fields left unset read as false, 0 or null.
 */
package com.main.paywall;

import java.util.List;

public class PaywallConfig implements IPaywallBaseConfig {
    /**
     * Read by MeteringHelper.init and stored as the "paywall_on" flag.
     */
    private boolean isTurnedOn;
    private String  paywallApiBaseUrl;
    private String  apiBaseSubUrl;
    private String  callbackUrl;
    private String  sWGLinkTokenURL;
    private String  marketCode;
    private String  offerPlanIds;
    private String  receiptOfferGroupId;
    private String  receiptOfferId;
    /**
     * Copied by MeteringHelper.init into the "paywall_max" preference.
     */
    private int     articlesAllowedPerMonth;
    private String limitReachedTitle;
    private String limitReachedText;
    /**
     * The list getters return these references directly, so callers share the same list objects.
     */
    private List<String> validSkusForPurchase;
    private List<String> validSkusForAccess;
    /**
     * Each of the four premium level lists has its own getter; nothing in this class combines
     * them.
     */
    private List<String> premiumSubLevels;
    private List<String> premiumIAPSubLevels;
    private List<String> premiumIAPAppOnlySubLevels;
    private List<String> premiumDigitalSubLevels;
    private int     reminderPopUpIntervalInHrs;
    private boolean showReminderPopUp;

    public PaywallConfig() {
    }

    public boolean isTurnedOn() {
        return isTurnedOn;
    }

    /**
     * Returns the paywallApiBaseUrl field; the getter name drops the paywall prefix.
     */
    public String getApiBaseUrl() {
        return paywallApiBaseUrl;
    }

    public String getApiBaseSubUrl() {
        return apiBaseSubUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getSWGLinkTokenURL() { return sWGLinkTokenURL; }

    public String getMarketCode() {
        return marketCode;
    }

    public String getOfferPlanIds() {
        return offerPlanIds;
    }

    public String getReceiptOfferGroupId() {
        return receiptOfferGroupId;
    }

    public String getReceiptOfferId() {
        return receiptOfferId;
    }

    public int getArticlesAllowedPerMonth() {
        return articlesAllowedPerMonth;
    }

    public String getLimitReachedTitle() {
        return limitReachedTitle;
    }

    public String getLimitReachedText() {
        return limitReachedText;
    }

    public List<String> getValidSkusForPurchase() {
        return validSkusForPurchase;
    }

    public List<String> getValidSkusForAccess() {
        return validSkusForAccess;
    }

    /**
     * Returns the hours value as the config gives it; nothing here checks that it is positive.
     */
    public int getReminderPopUpIntervalInHrs() {
        return reminderPopUpIntervalInHrs;
    }

    /**
     * Returns showReminderPopUp, though the getter is named shouldShowReminder rather than using
     * an is prefix.
     */
    public boolean shouldShowReminder() {
        return showReminderPopUp;
    }

    public List<String> getPremiumSubLevels() {
        return premiumSubLevels;
    }

    public List<String> getPremiumIAPSubLevels() {
        return premiumIAPSubLevels;
    }

    public List<String> getPremiumIAPAppOnlySubLevels() {
        return premiumIAPAppOnlySubLevels;
    }

    public List<String> getPremiumDigitalSubLevels() {
        return premiumDigitalSubLevels;
    }
}
