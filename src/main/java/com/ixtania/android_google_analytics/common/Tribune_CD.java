/*
 * A second, independent index table behind ICustom_Dimensions. Each getter returns its own static
 * constant unchanged.
 */
package com.ixtania.android_google_analytics.common;

public class Tribune_CD implements ICustom_Dimensions
{
	/**
	 * The values are unrelated to MNG_CD's. Site is 1 here and 2 there, so a caller must take the
	 * implementation that matches its target configuration.
	 */
	public final static int CD_SITE = 1;
    public final static int CD_SSOR_ID = 95;
    public final static int CD_PUBLISH_DATE = 15;
	public final static int CD_URL_SLUG = 9;
	public final static int CD_BYLINES = 13;
	public final static int CD_HEADLINE = 12;

	/**
	 * The URL index is the only one above 100. Nothing here checks its range.
	 */
	public final static int CD_URL = 115;

	@Override
	public int get_CD_HEADLINE() {
		return CD_HEADLINE;
	}

	@Override
	public int get_CD_BYLINES() {
		return CD_BYLINES;
	}

	@Override
	public int get_CD_URL_SLUG() {
		return CD_URL_SLUG;
	}

	@Override
	public int get_CD_PUBLISH_DATE() {
		return CD_PUBLISH_DATE;
	}

	@Override
	public int get_CD_SSOR_ID() {
		return CD_SSOR_ID;
	}

	@Override
	public int get_CD_SITE() {
		return CD_SITE;
	}

	@Override
	public int get_CD_URL() {
		return CD_URL;
	}
}
