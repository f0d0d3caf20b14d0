/*
 * Fixed set of platforms or origins a video can come from.
 */
package com.evrerel.flagship.json;

public enum VideoSource {
    YOUTUBE, POSTTV, VIMEO, INSTAGRAM, METHODE, TWITTER, CONNATIX;
}
