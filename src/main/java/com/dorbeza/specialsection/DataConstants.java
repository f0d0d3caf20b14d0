/*
 * Fixed numeric ids and names for built-in sections. The ids run consecutively from 1000000 to
 * 1000005, and three of them have a matching display name here.
 */
package com.dorbeza.specialsection;

public class DataConstants {
  public static final int SAVED_SECTION_ID = 1000000;
  public static final int INDEPENDENT_SECTION_ID = 1000001;
  public static final int FOLLOWING_SECTION_ID = 1000002;
  public static final String SAVED_SECTION_NAME = "saved";

  public static final String KEY_FRONTPAGES_FILENAME = "frontpages";
  public static final String KEY_FRONTPAGES_ORDER = "frontpage_order";
  /**
   * Continues the id sequence after 1000002; the next unused value in it is 1000006.
   */
  public static final int SPECIAL_SECTION_SECTION_ID = 1000003;
  public static final String SPECIAL_SECTION_SECTION_NAME = "Best Restaurants";
  public static final int SPECIAL_SECTION_FAVORITE_SECTION_ID = 1000004;
  public static final String SPECIAL_SECTION_FAVORITE_SECTION_NAME = "T GREEN FAVORITES";
  public static final int SPECIAL_SECTION_LIST_SECTION_ID = 1000005;
  public static final String SPECIAL_SECTION_LIST_SECTION_NAME = "T GREEN LIST";

}
