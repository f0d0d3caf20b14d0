/*
 * Serializable holder for a screenshot type string and an array of ScreenShots entries, each with
 * image URLs, text and a width and height. All fields are final and set only through constructors;
 * getters return the stored references, so callers can modify the returned arrays.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScreenShotInfo implements Serializable {

    /**
     * Known values for the screenshot type; this class never checks the stored type against them.
     */
    public static final String SCREENSHOT_ONLY = "screenshot-only";
    public static final String SCREENSHOT_AND_HEADLINE = "screenshot-and-headline";

    public static class ScreenShots implements Serializable {
        public ScreenShots(String[] imageURLS, String text, int width, int height) {
            this.imageURLS = imageURLS;
            this.text = text;
            this.width = width;
            this.height = height;
        }
        /**
         * Gson reads and writes this field under the key image_urls; the other fields use their
         * own names as keys.
         */
        @SerializedName("image_urls")
        private final String[] imageURLS;
        private final String text;
        private final int width;
        private final int height;

        public String[] getImageURLS() {
            return imageURLS;
        }

        public String getText() {
            return text;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final ScreenShots[] screenshots;
    /**
     * Gson uses the field name screenshot_type as its JSON key.
     */
    private final String screenshot_type;
    public ScreenShotInfo(String screenshotType, ScreenShots[] screenshots) {
        this.screenshot_type = screenshotType;
        this.screenshots = screenshots;
    }

    public String getScreenshotType() {
        return screenshot_type;
    }

    public ScreenShots[] getScreenshots() {
        return screenshots;
    }
}
