/*
 * Video item base holding a header flag and a padding array read as [top, bottom]. A null padding,
 * or one shorter than two entries, gives null for both sides, so [12] yields no padding.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

abstract class VideoContentBaseItem extends VideoContent implements Item {

	@SerializedName("isHeader")
	private boolean header = false;
	@SerializedName("padding")
	private Integer[] padding = new Integer[2];
	
	@Override
	public abstract String getType();

	@Override
	public boolean isHeader() {
		return header;
	}

	@Override
	public Integer getTopPadding() {
		return padding != null && padding.length >= 2 ? padding[0] : null;
	}

	@Override
	public Integer getBottomPadding() {
		return padding != null && padding.length >= 2 ? padding[1] : null;
	}

}
