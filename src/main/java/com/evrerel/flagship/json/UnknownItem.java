/*
 * Fallback item that keeps arbitrary JSON fields as map entries and reports type unsupported, no
 * padding and no header.
 */
package com.evrerel.flagship.json;

import java.util.HashMap;

public class UnknownItem extends HashMap<String, Object> implements Item {

	private final static String TYPE = "unsupported";

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public Integer getBottomPadding() {
		return null;
	}

	@Override
	public Integer getTopPadding() {
		return null;
	}

	@Override
	public boolean isHeader() {
		return false;
	}
	
}
