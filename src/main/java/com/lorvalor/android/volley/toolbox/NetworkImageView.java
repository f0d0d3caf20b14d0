/*
 * Adds a setImageUrl to NetworkAnimatedImageView that also registers a load-complete callback.
 */
package com.lorvalor.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link NetworkAnimatedImageView} that reports when its image has loaded.
 */
public class NetworkImageView extends NetworkAnimatedImageView {
    public interface ImageLoadinglistener {
        void onImageLoadComplete();
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, AnimatedImageLoader imageLoader, ImageLoadinglistener listener) {
        // Replaces any earlier load listener; listener must be non-null, since the method
        // reference is bound to it right here.
        setImageLoadListener(listener::onImageLoadComplete);
        setImageUrl(url, imageLoader);
    }
}
