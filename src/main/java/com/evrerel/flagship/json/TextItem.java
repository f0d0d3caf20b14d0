package com.evrerel.flagship.json;

/**
 * Text block of native content; mime tells plain text from html.
 */
public class TextItem extends BaseItem {
    private String content;
    private String mime;

    public String getContent() {
        return content;
    }

    public String getMime() {
        return mime;
    }
}
