package com.evrerel.android.commons.util;

/**
 * Thrown when a Base64 value cannot be decoded.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
