/*
 * Per-request image settings on top of the content options: placeholder, fallback and error
 * drawables or resource ids, scale types, decode sizes and cache use; transient keeps the view
 * objects out of serialization.
 */
package com.sollario.reader_sdk.component.images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sollario.reader_sdk.component.content.ContentOptions;

public class ImageOptions extends ContentOptions {
    public transient Drawable placeholder;
    public transient Drawable fallback;
    public transient Drawable error;
    public boolean checkForDownloaded;
    public String placeholderUrl;
    public int placeholderResource;
    public int fallbackResource;
    public int errorResource;
    /**
     * On by default; PSImageManager.loadImage puts a decoded bitmap in its memory cache unless
     * this is false.
     */
    public boolean useMemCache = true;
    public transient ImageView.ScaleType loadedScaleType;
    public transient ImageView.ScaleType placeholderScaleType;
    public transient ImageView.ScaleType mFallbackScaleType;
    public transient ImageView.ScaleType errorScaleType;
    public int outWidth;
    public int outHeight;
    public boolean inJustDecodeBounds;
}
