/*
 * Static helpers for the paywall network code: a minute-precision GMT timestamp, an MD5 hex token,
 * and the rules that map a subscription's level strings to a subscriber flag and a provider type.
 * The level rules read the premium level lists from the global app config on every call, so config
 * changes apply without restarting. getSSOURL combines the timestamp and token into a sign-in
 * query string.
 */
package com.dorbeza.paywall.network;

import com.dorbeza.LatApp;
import com.dorbeza.paywall.Constants;
import com.dorbeza.paywall.network.response.LATSubscription;
import com.main.paywall.PaywallConfig;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.config.IConfigManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Utils {
    static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    /**
     * Returns the current time as month/day/year and 24-hour hour:minute in GMT, without seconds.
     */
    public static String getServerTime() {
        Date currentDate = new Date();
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(currentDate);
    }

    /**
     * Hashes the passphrase followed by the message with MD5, using the platform default charset
     * for getBytes. Each of the 16 digest bytes becomes two lowercase hex digits, 32 characters in
     * all. Masking with 0xff turns a byte of -1 into 255, giving "ff". The padding check turns
     * 0x0a into "0a" rather than "a".
     */
    public static String md5Hash(String message, String passphrase) throws Exception {
        StringBuilder hexValue = new StringBuilder();

        final MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] md5hash;
        md.update((passphrase + message).getBytes());
        md5hash = md.digest();

        for (byte aByte : md5hash) {
            int b = aByte & 0xff;
            if (b < 0x10)
                hexValue.append('0');
            hexValue.append(Integer.toHexString(b));
        }
        return hexValue.toString();
    }

    public static String getDSSSubscriptionURL(String baseUrl, String encryptedMasterId) {
        return "";
    }

    public static String getFindConsumerURL(String userServicesBaseURL, String serverTime, String userId) {
        return "";
    }

    /**
     * Levels are scanned in list order. For each level, the all-store list is checked before the
     * app-only list, and the app-only list before the digital list. The first level matching any
     * list decides the result, so levels [d, i], with d digital and i all-store, give "DIGITAL". A
     * missing config, paywall or level list simply skips that check.
     */
    public static String getSubscriptionType(ArrayList<String> subscriptionLevels) {
        List<String> premiumDigitalSubLevels = null;
        List<String> premiumIAPSubLevels = null;
        List<String> premiumIAPSubAppLevels = null;

        IConfigManager configManager = ((IMainApp)LatApp.getGlobalContext()).getConfigManager();
        if (configManager != null) {
            final PaywallConfig paywall = ((AppConfig) configManager.getAppConfig()).getPaywall();
            if (paywall != null) {
                premiumDigitalSubLevels = paywall.getPremiumDigitalSubLevels();
                premiumIAPSubLevels = paywall.getPremiumIAPSubLevels();
                premiumIAPSubAppLevels = paywall.getPremiumIAPAppOnlySubLevels();
            }
        }

        if (subscriptionLevels == null) {
            return "NONE";
        }

        for (String level : subscriptionLevels) {
            if (premiumIAPSubLevels != null && premiumIAPSubLevels.contains(level)) {
                return "APPSTORE-ALL";
            } else if (premiumIAPSubAppLevels != null && premiumIAPSubAppLevels.contains(level)) {
                return "APPSTORE-APPONLY";
            } else if (premiumDigitalSubLevels != null && premiumDigitalSubLevels.contains(level)) {
                return "DIGITAL";
            }
        }

        return "NONE";
    }

    public static String getSubscriptionType(LATSubscription subscription) {
        if (subscription == null) {
            return "NONE";
        }
        return getSubscriptionType(subscription.subscriptionLevels);
    }

    /**
     * A null subscription or null level list counts as no valid subscription.
     */
    public static boolean hasValidSubscriptionLevel(LATSubscription subscription) {
        if (subscription == null) {
            return false;
        }
        return hasValidSubscriptionLevel(subscription.subscriptionLevels);
    }


    /**
     * True as soon as any level appears in the configured premium list. With no config or no
     * premium list, the result is always false.
     */
    public static boolean hasValidSubscriptionLevel(ArrayList<String> subscriptionLevels) {
        List<String> premiumSubLevels = null;

        IConfigManager configManager = ((IMainApp)LatApp.getGlobalContext()).getConfigManager();
        if (configManager != null) {
            final PaywallConfig paywall = ((AppConfig) configManager.getAppConfig()).getPaywall();
            if (paywall != null) {
                premiumSubLevels = paywall.getPremiumSubLevels();
            }
        }

        if (subscriptionLevels == null) {
            return false;
        }

        for (String level : subscriptionLevels) {
            if (premiumSubLevels != null && premiumSubLevels.contains(level)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The base URL gets the query parameters appended directly, so it must already end where a
     * parameter can start, such as after "?". URL encoding turns "/" into "%2F", a space into "+"
     * and ":" into "%3A". The provider id and callback URL are appended as given. If hashing or
     * encoding throws, the raw time is used, and the token stays empty when the hash itself
     * failed.
     */
    public static String getSSOURL(String baseUrl, String callBackUrl, String serverTime, String providerId) {
        String url;
        String encodedServerTime;
        String passPhrase = "";
        try {
            passPhrase = md5Hash(serverTime, Constants.PASS_PHRASE_VALUE);
            encodedServerTime = URLEncoder.encode(serverTime, "UTF-8");
            url = baseUrl + "product_code=" + Constants.PRODUCT_CODE_VALUE + "&date_time=" + encodedServerTime +
                    "&partner_token=" + passPhrase + "&providerId=" + providerId + "&callbackUrl=" + callBackUrl;
        } catch (Exception ignored) {
            encodedServerTime = serverTime;
            url = baseUrl + "product_code=" + Constants.PRODUCT_CODE_VALUE + "&date_time=" + encodedServerTime +
                    "&partner_token=" + passPhrase + "&providerId=" + providerId + "&callbackUrl=" + callBackUrl;
        }
        return url;
    }

    public static String getFindConsumerByEncryptedMasterIdURL(String userBaseURL, String serverTime, String encryptedMasterId) {
        return "";
    }

}
