/*
 * Lays out a network image whose height follows the measured width and an aspect ratio, with a
 * caption TextView under it. update sets the image url and ratio, setAspectRatio overrides the
 * ratio, and onMeasure turns the ratio into the image's pixel height on each pass. The caption
 * shows only when setShowCaption(true) and a non-empty setCaption text both hold, in either call
 * order.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.flagship.features.sections.model.Media;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

/**
 * A story's image at a fixed aspect ratio (width / height), with an optional caption below.
 */
public class CellMediaView extends LinearLayout {

    private final NetworkAnimatedImageView imageView;
    private final TextView captionView;
    /**
     * Width divided by height, used as the divisor in onMeasure; update and setAspectRatio store
     * only values above zero, falling back to the default or keeping the old value otherwise.
     */
    private float aspectRatio = Media.DEFAULT_ASPECT_RATIO;
    private boolean showCaption;
    /**
     * Stays -1 until update is called; the caller passes the id in and reads it back through
     * getItemId.
     */
    private long id = -1;

    public CellMediaView(Context context) {
        this(context, null);
    }

    public CellMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        imageView = new NetworkAnimatedImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Height 0 is a placeholder, because onMeasure writes the real height before every
        // measure.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        captionView = new TextView(context);
        captionView.setVisibility(GONE);
        addView(captionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void update(Media media, AnimatedImageLoader imageLoader, long id) {
        this.id = id;
        // A missing media or a non-positive ratio falls back to the default, so a ratio left from
        // an earlier bind is not reused.
        if (media != null && media.getAspectRatio() > 0) {
            aspectRatio = media.getAspectRatio();
        } else {
            aspectRatio = Media.DEFAULT_ASPECT_RATIO;
        }
        imageView.setImageUrl(media == null ? null : media.getUrl(), imageLoader);
        requestLayout();
    }

    public long getItemId() {
        return id;
    }

    public void setCaption(String caption) {
        captionView.setText(caption);
        updateCaptionVisibility();
    }

    public void setShowCaption(boolean showCaption) {
        this.showCaption = showCaption;
        updateCaptionVisibility();
    }

    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio > 0) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    private void updateCaptionVisibility() {
        captionView.setVisibility(showCaption && !TextUtils.isEmpty(captionView.getText()) ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1080 and ratio 1.5 give an image height of 720 px. The height goes into
        // the layout params before super.onMeasure, so it applies in this same pass.
        imageView.getLayoutParams().height = Math.round(width / aspectRatio);
        // The height spec is replaced by UNSPECIFIED, so the view grows to image plus caption
        // whatever height the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }
}
