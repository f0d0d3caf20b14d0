package com.evrerel.view.share;

/**
 * Constant names are saved-state keys and the strings given to ShareTypeListener.
 */
public enum ShareType {
    Email,
    Facebook,
    Twitter,
    GooglePlus,
    Generic, //default for any app that is not matched otherwise
    Other //fallback content when no entry exists for the chosen type
}
