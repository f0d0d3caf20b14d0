package com.lorvalor.android.wapocontent;

import rx.Observable;

/**
 * Loads content for the section fronts' live modules.
 */
public interface ILoader {
    Observable<ImageResponse> getImage(ImageRequestData request);
}
