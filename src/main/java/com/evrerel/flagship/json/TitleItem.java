package com.evrerel.flagship.json;

/**
 * Title block with its text and a numeric size.
 */
public class TitleItem extends BaseItem {

	/**
	 * Json name
	 */
	public static final String JSON_NAME = "title";

	/**
	 * Size small
	 */
	public static final int SIZE_SMALL = 100;
	/**
	 * Size normal
	 */
	public static final int SIZE_NORMAL = 130;
	/**
	 * Size large
	 */
	public static final int SIZE_LARGE = 170;
	/**
	 * Size very large
	 */
	public static final int SIZE_XLARGE = 240;

	/**
	 * Title content
	 */
	private String content;

	/**
	 * Title size
	 */
	private int size;

	/**
	 * Gets the title content
	 * 
	 * @return The title content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Gets the title size
	 * 
	 * @return The title size
	 */
	public int getSize() {
		// Returns the raw parsed value. It is 0 when the JSON has no size key.
		return size;
	}

}
