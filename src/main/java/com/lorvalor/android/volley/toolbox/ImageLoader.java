package com.lorvalor.android.volley.toolbox;

import android.graphics.Bitmap;

import com.lorvalor.android.volley.RequestQueue;

/**
 * Loads images through a request queue, keeping decoded bitmaps in an in-memory cache.
 */
public abstract class ImageLoader {
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    protected final RequestQueue requestQueue;
    protected final ImageCache imageCache;

    protected ImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }
}
