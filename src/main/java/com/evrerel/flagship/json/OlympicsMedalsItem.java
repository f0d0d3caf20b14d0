/*
 * Data item extending BaseItem that carries a title, two link fields and an array of
 * CountryMedalItem entries, each exposed through a getter and a setter.
 */
package com.evrerel.flagship.json;

public class OlympicsMedalsItem extends BaseItem {

	public static final String JSON_NAME = "olympics";

	private String title;
	private String link;
	private String linkURL;
	/**
	 * Stays null until it is set or filled in, so callers must check before iterating.
	 */
	private CountryMedalItem[] data;

	public OlympicsMedalsItem() {
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getLinkURL() {
		return linkURL;
	}

	public CountryMedalItem[] getData() {
		return data;
	}

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkURL(String linkURL) {
        this.linkURL = linkURL;
    }

    public void setData(CountryMedalItem[] data) {
        this.data = data;
    }
}
