/*
 * Fixed integer indexes for each article field, served through ICustom_Dimensions so callers stay
 * unaware of the numbering in use. Each getter returns its matching static constant with no logic.
 */
package com.ixtania.android_google_analytics.common;

public class MNG_CD implements ICustom_Dimensions
{
	/**
	 * These numbers differ from Tribune_CD (for example, headline is 27 here and 12 there), so the
	 * implementation chosen decides which indexes are reported.
	 */
	public final static int CD_SITE = 2;
    public final static int CD_SSOR_ID = 8;
    public final static int CD_PUBLISH_DATE = 4;
	public final static int CD_URL_SLUG = 22;
	public final static int CD_BYLINES = 26;
	public final static int CD_HEADLINE = 27;
	public final static int CD_URL = 28;
	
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
