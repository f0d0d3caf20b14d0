/*
 * Subclass of ImageRequestData that adds no state or behaviour; both constructors pass their
 * arguments unchanged to the matching superclass constructors.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import com.lorvalor.android.wapocontent.ImageRequestData;

public class LiveImageRequestData extends ImageRequestData {

    public LiveImageRequestData(String originalUrl, int width, int height, String category) {
        super(originalUrl, width, height, category);
    }

    public LiveImageRequestData(String originalUrl, int width, int height) {
        super(originalUrl, width, height);
    }

}
