package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds the screenshot info of a particular screenshot
 */
@Deprecated
public class ScreenShotInfo implements Serializable {
    /**
     * The two values expected in screenshot_type.
     */
    public static final String SCREENSHOT_AND_HEADLINE = "screenshot-and-headline";
    public static final String SCREENSHOT_ONLY = "screenshot-only";

    /**
     * These are final and set only by the constructor. The JSON key must be screenshot_type,
     * because the field has no SerializedName.
     */
    private final String screenshot_type;
    private final ScreenShots[] screenshots;

    public ScreenShotInfo(String screenshot_type, ScreenShots[] screenshots) {
        this.screenshot_type = screenshot_type;
        this.screenshots = screenshots;
    }

    /**
     * Returns whether the type of screenshot is a single image or image separated by text in sections.
     */
    public String getScreenshotType() {
        return screenshot_type;
    }

    public ScreenShots[] getScreenshots() {
        return screenshots;
    }

    /**
     * Holds the information of a particular screenshot.
     */
    public static class ScreenShots implements Serializable {
        /**
         * Read from the JSON key "image_urls". The array returned by the getter is the stored one,
         * not a copy.
         */
        @SerializedName("image_urls")
        private final String[] imageURLS;
        private final String text;

        public ScreenShots(String[] imageURLS, String text) {
            this.imageURLS = imageURLS;
            this.text = text;
        }

        public String[] getImageURLS() {
            return imageURLS;
        }

        public String getText() {
            return text;
        }
    }
}
