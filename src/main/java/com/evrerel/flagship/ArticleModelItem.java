/*
 * Holds one boolean header flag, exposed through two getters that return the same value.
 */
package com.evrerel.flagship;

public class ArticleModelItem {

	private boolean header;
	
	public boolean isHeader() {
		return header;
	}

	public boolean getHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}
	
}
