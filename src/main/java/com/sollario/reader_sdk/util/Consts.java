/*
 * Shared constants: a fixed ACTION_DELAY of 500 and a static isDebug switch that starts false.
 */
package com.sollario.reader_sdk.util;

public class Consts {
    public static final long ACTION_DELAY = 500L;
    public static boolean isDebug = false;
}
