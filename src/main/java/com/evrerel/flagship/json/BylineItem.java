/*
 * Byline item, keyed by the JSON name "byline", that exposes its text content, a kicker and an
 * array of border rules.
 */
package com.evrerel.flagship.json;

public class BylineItem extends BaseItem {
	public static final String JSON_NAME = "byline";

	
	private String content;
	private String kicker;
    private BorderLine[] rule;

	
	public String getContent() {
		return content;
	}
	
	public String getKicker() {
		return kicker;
	}
	
	public BorderLine[] getRule() {
		return rule;
	}
}
