/*
 * Holds a content URL read from the field named contenturl, along with a fixed response-code
 * constant.
 */
package com.evrerel.flagship.json;

public class NativeFourFifteen {

    public static final int RESPONSE_CODE = 415;

    private String contenturl;

    public String getContentUrl() {
        return contenturl;
    }
}
