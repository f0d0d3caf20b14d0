/*
 * Declares getters for the integer index that each article field (headline, bylines, URL slug,
 * URL, publish date, site) maps to.
 */
package com.ixtania.android_google_analytics.common;

public interface ICustom_Dimensions
{
	public int get_CD_HEADLINE();
	public int get_CD_BYLINES();
	public int get_CD_URL_SLUG();
    public int get_CD_URL();
	public int get_CD_PUBLISH_DATE();
	public int get_CD_SSOR_ID();
	public int get_CD_SITE();

}
