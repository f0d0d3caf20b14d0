/*
 * Holds a rule's position and width, though only the position is exposed.
 */
package com.evrerel.flagship.json;

public class BorderLine {
	private int position;
	private String width;
	
	public int getPosition() {
		return position;
	}
}
