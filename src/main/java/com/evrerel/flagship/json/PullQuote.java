/*
 * Pull-quote item extending BaseItem whose constructor sets the placement, content and
 * attribution; only the placement can be changed afterwards.
 */
package com.evrerel.flagship.json;

public class PullQuote extends BaseItem {

	public static final String JSON_NAME = "pull_quote";

	public PullQuote(String placement, String content, String attribution) {
		super();
		this.placement = placement;
		this.content = content;
		this.attribution = attribution;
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

	private String placement;
	private String content;
	private String attribution;
}
