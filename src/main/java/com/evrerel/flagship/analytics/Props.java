/*
 * Names the analytics props the app reports, each set either by number or by string key through
 * one of two private constructors, with naming delegated to the Translator in
 * MeasurementBase.sTranslator.
 */
package com.evrerel.flagship.analytics;

public enum Props {
	PAGE_NAME("pageName"), CHANNEL("channel"), SERVER("server"),

	PAGE_TYPE("pageType"),

	
	CONTENT_TYPE(3), CONTENT_SOURCE(4), 
	CONTENT_AUTHOR(5), 	
	SEARCHED_KEYWORD(6), 	
	APP_VERSION_NUMBER(10), CONNECTION_TYPE(11), PAGE_FORMAT(
			14), ANDROID_VERSION(16), ORIENTATION(19), NIGHT_MODE(21), BLOG_NAME(
			25),	
	PREV_PAGE(29),	
	PUSH_KICKER(35),
	USER_AGENT(36), USER_NEWSPAPER_SUBSCRIPTION_STATUS(38), USER_DETAILED_TYPE(42),	
	USER_LOGIN_STATUS(42), BIRTH_YEAR(44),	ZIP_CODE(45), COUNTRY(
			46), CONTENT_SUBSECTION(54), CONTENT_INTERFACE(55),
	ANALYTICS_ID(57), PUSH_TIMESTAMP(58),	
	METER_COUNT(64),
	USER_SUBSCRIBER_STATUS(65),
	METERED(66),	
	
	
	GOOGLE_INDEXING(73), USER_DEVICE_ID(74), 
	USER_NAME(75),
    PATH_TO_VIEW(51),
	SIGNIN_MEDIUM(33),


	SECTION_NAME("sectionName"),
	
	NAV_TYPE("navType"),

	PAGE_TITLE("title"),
	
	PREV_SECTION("prevSectionName"),

	PREV_SLUG("prevSlug"),

	SCREEN_SIZE("screen.size"),	

	DFP_ID("dfpId"),
	

	PREV_CONTENT_TYPE("prev_content_type"),	
	ACCESS_LEVEL("accessLevel"), ANONYMOUS_USER_ID("anonID"), 
	AUTHOR("author"), SLUG("slug"), 

	PAGEBUILDER_DIRECTORY("directory");

	/**
	 * Not read inside this enum; getVariable does not prepend it.
	 */
	public static final String PREFIX = "prop";
	/**
	 * 0 for constants built with a key, such as PAGE_NAME.
	 */
	private int number;
	/**
	 * null for constants built with a number, such as CONTENT_TYPE with 3.
	 */
	private String key;

	private Props(String key) {
		this.key = key;
	}

	private Props(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public String getKey() {
		return key;
	}

	public String getVariable() {
		return MeasurementBase.sTranslator.getPropName(this);
	}
}
