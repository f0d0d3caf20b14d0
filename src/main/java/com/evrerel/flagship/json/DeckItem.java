/*
 * Text item for a deck that adds an array of border rules.
 */
package com.evrerel.flagship.json;

public class DeckItem extends TextItem {
	public static final String JSON_NAME = "deck";
	
	private BorderLine[] rule;
	
	public BorderLine[] getRule() {
		return rule;
	}
}
