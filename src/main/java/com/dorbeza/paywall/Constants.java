/*
 * Holds shared keys, provider identifiers, product values and display text used by the paywall
 * code. Most entries are compile-time strings, but three are read from app resources through the
 * global application context when the class is initialized. That context must therefore be
 * available before the first access that triggers initialization, or those lookups fail. The two
 * message maps translate the same plan codes into user-facing text.
 */
package com.dorbeza.paywall;

import com.dorbeza.LatApp;
import com.dorbeza.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Constants {

	//EXTRAS
	public static final String SWG_ID_TOKEN = "id_token";
	public static final String LINKED = "linked";

	//PROVIDERS
	public static final String PROVIDER_ID = "providerId";
	/**
	 * Provider id codes are kept as strings and pair by name with the PROVIDER_ display names
	 * below.
	 */
	public static final String PROVIDER_ID_FACEBOOK = "5";
	public static final String PROVIDER_ID_TWITTER = "7";
	public static final String PROVIDER_ID_AOL = "8";
	public static final String PROVIDER_ID_MYSPACE = "4";
	public static final String PROVIDER_ID_GOOGLE = "2";
	public static final String PROVIDER_ID_YAHOO = "3";
	public static final String PROVIDER_ID_NONE = "6";
	public static final String DATE_TIME = "date_time";

    public static final String PROVIDER_FACEBOOK = "Facebook";
	public static final String PROVIDER_TWITTER = "Twitter";
	public static final String PROVIDER_AOL = "Aol";
	public static final String PROVIDER_MYSPACE = "Myspace";
	public static final String PROVIDER_GOOGLE = "Google";
	public static final String PROVIDER_YAHOO = "Yahoo";
	public static final String PROVIDER_NONE = "NONE";

	public static final String PRODUCT_CODE = "product_code";
	/**
	 * Resolved from resources at class initialization, so these values follow the build's resource
	 * configuration rather than code.
	 */
	public static final String PRODUCT_CODE_VALUE = LatApp.getGlobalContext().getString(R.string.product_code);
	public static final String PASS_PHRASE_VALUE = LatApp.getGlobalContext().getString(R.string.product_phrase);


	public static final String MARKET_CODE = LatApp.getGlobalContext().getString(R.string.product_domain_abbreviation);
	public static final String STORE_CURRENT_SKU = "470197098";
	public static final String STORE_APP_ONLY_SKU = "471197198";

	public static final String PARTNER_TOKEN = "partner_token";
	public static final String DIGITAL = "DIGITAL";
	public static final String APPSTORE_ALL = "APPSTORE-ALL";
	public static final String APPSTORE_APP_ONLY = "APPSTORE-APPONLY";
	/**
	 * Both maps are keyed by the same three plan codes and wrapped as unmodifiable, so put or
	 * remove on them throws UnsupportedOperationException; a code not listed returns null from
	 * get.
	 */
	public static final Map<String, String> PROVIDER_MESSAGES =
			Collections.unmodifiableMap(new HashMap<String, String>() {{
				put(APPSTORE_ALL, "Unlimited Digital Access");
				put(APPSTORE_APP_ONLY, "App-Only Access");
				put(DIGITAL, "Unlimited Digital Access");
			}});
	public static final Map<String, String> SUMMARY_MESSAGES =
			Collections.unmodifiableMap(new HashMap<String, String>() {{
				put(APPSTORE_ALL, "Paid via AppStore");
				put(APPSTORE_APP_ONLY, "Paid via AppStore");
				put(DIGITAL, "Billed by Example News");
			}});

	public static final String CALLBACK_URL = "callbackUrl";

    public static final String EMAIL = "email";

    // Offer plan id
    public static final String LAT_OFFER_PLAN_ID = "2467|3904";

}
