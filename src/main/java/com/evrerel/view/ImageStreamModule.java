/*
 * A stream panel that inflates its own layout through the StreamModuleView constructor. It
 * forwards photo settings to two views from that layout: the ratio goes to the frame that sizes
 * the photo, and the URL, loader and indicator flag go to the image view.
 */
package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

/**
 * A stream panel with a photo beside the text.
 */
public class ImageStreamModule extends StreamModuleView {

    private final ProportionalLayout imageFrame;
    private final ImageViewWithAnimatedIndicator imageView;

    public ImageStreamModule(Context context) {
        this(context, null);
    }

    public ImageStreamModule(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_image_stream_model_stream);
        // These lookups rely on the layout passed to super having been inflated already.
        imageFrame = findViewById(R.id.image_frame);
        imageView = findViewById(R.id.image);
    }

    /**
     * Width / height of the photo frame.
     */
    public void setAspectRatio(float aspectRatio) {
        imageFrame.setAspectRatio(aspectRatio);
    }

    public void setImageUrl(String url, AnimatedImageLoader imageLoader, boolean showIndicator) {
        imageView.setImageUrl(url, imageLoader, showIndicator);
    }
}
