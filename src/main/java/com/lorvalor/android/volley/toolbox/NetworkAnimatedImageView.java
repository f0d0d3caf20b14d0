/*
 * Shows the image at a URL, loading it through an AnimatedImageLoader once the view has a size,
 * and draws GIF movies frame by frame itself. setImageUrl and onLayout both lead into
 * loadImageIfNecessary, which reuses a load for the same url, cancels one for a different url and
 * requests the image at the view's size. The loader's callbacks end in showImage, which either
 * sets a bitmap or stores a movie for onDraw. While a movie is set, onDraw keeps invalidating
 * itself, so it animates until showImage replaces it or the view is detached.
 */
package com.lorvalor.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvalor.android.volley.VolleyError;

/**
 * ImageView showing the image at a URL through an {@link AnimatedImageLoader}; GIFs play as movies.
 * The load waits for the first layout so the image can be decoded at the view's size.
 */
public class NetworkAnimatedImageView extends ImageView {
    public interface ImageLoadListener {
        void onImageLoad();
    }

    public interface BitmapLoadListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Url last asked for; null or empty means the view shows nothing.
     */
    private String url;
    private AnimatedImageLoader imageLoader;
    /**
     * Container of the current or finished load; its request url tells loadImageIfNecessary
     * whether a new request is needed.
     */
    private AnimatedImageLoader.AnimatedImageContainer imageContainer;
    private ImageLoadListener imageLoadListener;
    private BitmapLoadListener bitmapLoadListener;
    /**
     * Set only while a GIF is shown; onDraw draws it instead of the ImageView's drawable.
     */
    private Movie movie;
    /**
     * Uptime at which the current movie started, the origin of its frame time.
     */
    private long movieStart;

    public NetworkAnimatedImageView(Context context) {
        super(context);
    }

    public NetworkAnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkAnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageLoadListener(ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    public void setBitmapLoadListener(BitmapLoadListener bitmapLoadListener) {
        this.bitmapLoadListener = bitmapLoadListener;
    }

    /**
     * A null or empty url clears the view and cancels any pending load.
     */
    public void setImageUrl(String url, AnimatedImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        // False because this is not a layout pass, so an immediate cached result is shown at once
        // rather than posted.
        loadImageIfNecessary(false);
    }

    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        ViewGroup.LayoutParams params = getLayoutParams();
        boolean wrapWidth = params != null && params.width == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean wrapHeight = params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        // Before the first layout both sizes are 0, so the load waits for onLayout, unless both
        // dimensions wrap content, where size 0 means unbounded anyway.
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }
        // A missing url or loader clears the view and drops any load in flight.
        if (TextUtils.isEmpty(url) || imageLoader == null) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            showImage(null);
            return;
        }
        // The same url is already loading or loaded, so it is kept instead of requested again.
        if (imageContainer != null && url.equals(imageContainer.getRequestUrl())) {
            return;
        }
        // A different url replaces the old one: its request is cancelled and its image cleared so
        // it doesn't show under the new url.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            showImage(null);
        }
        // The listener is called once at once, possibly with null data, and again when the image
        // arrives; a wrapped dimension is passed as 0, so a 300 px wide view with wrapped height
        // asks for 300 by 0.
        imageContainer = imageLoader.get(url, new AnimatedImageLoader.AnimatedImageListener() {
            @Override
            public void onResponse(final AnimatedImageLoader.AnimatedImageContainer response, boolean isImmediate) {
                if (isImmediate && isInLayoutPass) {
                    // Setting an image inside a layout pass would request another layout.
                    post(() -> onResponse(response, false));
                    return;
                }
                // Null data, as in the immediate call on a cache miss, leaves the current image
                // alone.
                if (response.getData() != null) {
                    showImage(response.getData());
                    // Movies never reach the bitmap listener; only the image load listener hears
                    // of them.
                    if (response.getData() instanceof Bitmap && bitmapLoadListener != null) {
                        bitmapLoadListener.onBitmapLoaded((Bitmap) response.getData());
                    }
                    if (imageLoadListener != null) {
                        imageLoadListener.onImageLoad();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load clears the view.
                showImage(null);
            }
        }, wrapWidth ? 0 : width, wrapHeight ? 0 : height, com.lorvalor.android.volley.Request.Priority.NORMAL);
    }

    private void showImage(Object image) {
        // Anything that isn't a Movie, null included, goes to setImageBitmap, so showImage(null)
        // clears the view.
        movie = image instanceof Movie ? (Movie) image : null;
        if (movie != null) {
            // Movies are drawn on a software layer only.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            // Reset so each new movie starts at its first frame.
            movieStart = SystemClock.uptimeMillis();
            // Drops the previous drawable so it isn't drawn under the movie.
            setImageDrawable(null);
            invalidate();
        } else {
            setImageBitmap((Bitmap) image);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout gives the real size, so a load held back by a zero size can start now; the true
        // flag makes immediate results post instead of setting the image mid-layout.
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops a late response from setting an image on a detached view;
        // nulling the container lets a later layout load again.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            showImage(null);
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no movie, or a zero-sized one that would divide by zero in the scale below, the
        // ImageView draws as usual.
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        int duration = movie.duration();
        // Frame time loops over the duration: 2500 ms after start with a 1000 ms duration gives
        // 500; a duration of 0 stays on the first frame.
        movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - movieStart) % duration) : 0);
        // Fits inside the view keeping aspect ratio: a 200x100 movie in a 400x400 view scales by
        // min(2, 4) = 2, then is centered by translating 0 across and (400 - 200) / 2 = 100 down.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Invalidating on each draw keeps the animation running as long as a movie is set.
        invalidate();
    }
}
