/*
 * Extends a network image view so that loading a non-empty URL with the indicator on shows a shine
 * background. The background's alpha pulses until a load listener stops it. Any other call clears
 * the pulse and the listener, so a reused view doesn't keep pulsing from an earlier request.
 * Either way, the URL is then passed to the inherited loader.
 */
package com.evrerel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

/**
 * A network image that can show a pulsing placeholder while its image loads.
 */
public class ImageViewWithAnimatedIndicator extends NetworkAnimatedImageView {

    /**
     * Length of one fade. With REVERSE and INFINITE, the view fades from full to 40% and back
     * every 1.6 s.
     */
    private static final long PULSE_MS = 800;

    public ImageViewWithAnimatedIndicator(Context context) {
        super(context);
    }

    public ImageViewWithAnimatedIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewWithAnimatedIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With showIndicator the placeholder pulses until the image arrives.
     */
    public void setImageUrl(String url, AnimatedImageLoader imageLoader, boolean showIndicator) {
        // A null or empty URL has nothing to load, so no pulse is started for it.
        if (showIndicator && !TextUtils.isEmpty(url)) {
            startIndicator();
            setImageLoadListener(new ImageLoadListener() {
                @Override
                public void onImageLoad() {
                    stopIndicator();
                }
            });
        } else {
            stopIndicator();
            setImageLoadListener(null);
        }
        setImageUrl(url, imageLoader);
    }

    private void startIndicator() {
        setBackgroundResource(R.drawable.async_shine);
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.4f);
        pulse.setDuration(PULSE_MS);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        startAnimation(pulse);
    }

    private void stopIndicator() {
        clearAnimation();
        setBackground(null);
    }
}
