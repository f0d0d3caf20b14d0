/*
 * Quote item extending BaseItem whose constructor takes a placement, content, attribution and a
 * type. The placement and subtype have setters, while the content and attribution stay as
 * constructed.
 */
package com.evrerel.flagship.json;

public class Quote extends BaseItem {

	public static final String JSON_NAME = "quote";

	public Quote(String placement, String content, String attribution, String type) {
		super();
		this.placement = placement;
		this.content = content;
		this.attribution = attribution;
		// The constructor argument named type is stored as subtype and is read back through
		// getSubType.
		this.subtype = type;
	}

	public String getContent() {
		return content;
	}

	public String getAttribution() {
		return attribution;
	}

	public String getPlacement() {
		return placement;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	public String getSubType() {
		return subtype;
	}

	public void setSubType(String type) {
		this.subtype = type;
	}

	private String placement;
	private String subtype;
	private String content;
	private String attribution;
}
