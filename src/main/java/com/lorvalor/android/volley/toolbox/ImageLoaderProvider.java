/*
 * Hands out an AnimatedImageLoader to code that needs to load images.
 */
package com.lorvalor.android.volley.toolbox;

public interface ImageLoaderProvider {
    AnimatedImageLoader getImageLoader();
}
