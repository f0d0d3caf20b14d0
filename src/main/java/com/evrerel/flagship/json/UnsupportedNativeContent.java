package com.evrerel.flagship.json;

/**
 * Content of a type the app cannot show natively, or that failed to parse.
 */
public class UnsupportedNativeContent extends NativeContent {
}
