/*
 * Reads image bytes from a local path or through the content manager on a background thread, then
 * hands them back on the UI thread. loadImage shows the placeholder, tags the view with the URL
 * and first tries the in-memory bitmap cache. On a miss it goes through downloadImage and read,
 * decodes the bytes on delivery and sets the bitmap only if the view's tag still matches.
 * downloadImage can also copy the bytes to options.requestedPath, and a pending or delivers check
 * with PSContentManager gates every callback.
 */
package com.sollario.reader_sdk.component.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.io.File;
import java.nio.file.Files;

/** Loads images from local files or over HTTP (through the disk cache) into image views. */
public class PSImageManager {
    protected final IReaderManager mReaderManager;
    /**
     * LruCache's default size counts entries, so this holds at most 32 bitmaps, keyed by URL.
     */
    protected final LruCache<String, Bitmap> mMemCache = new LruCache<>(32);
    protected String mPlaceholderUrl;
    /**
     * Default drawables exposed through the getters; light gray for placeholder and fallback, gray
     * for error.
     */
    protected Drawable placeholderDrawable = new ColorDrawable(Color.LTGRAY);
    protected Drawable fallbackDrawable = new ColorDrawable(Color.LTGRAY);
    protected Drawable errorDrawable = new ColorDrawable(Color.GRAY);

    public PSImageManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    public Drawable getPlaceholderDrawable() { return placeholderDrawable; }
    public Drawable getFallbackDrawable() { return fallbackDrawable; }
    public Drawable getErrorDrawable() { return errorDrawable; }
    public void setPlaceholderUrl(String url) { mPlaceholderUrl = url; }
    public String getPlaceholderUrl() { return mPlaceholderUrl; }

    protected byte[] read(String url, ContentOptions options) throws Exception {
        if (url.startsWith("/") || url.startsWith("file:")) {
            // Remote URLs go through PSContentManager.fetch with the prefer_cache strategy set on
            // a new options object, so the caller's object keeps its own strategy; otherwise the
            // static download is used.
            return Files.readAllBytes(new File(url.replaceFirst("^file:(//)?", "")).toPath());
        }
        if (mReaderManager.getContentManager() instanceof PSContentManager) {
            ContentOptions o = new ContentOptions(options);
            o.cacheStrategy = "prefer_cache";
            return ((PSContentManager) mReaderManager.getContentManager()).fetch(url, o);
        }
        return PSContentManager.download(url, options);
    }

    /**
     * The context is not passed on, and no options are used, so nothing is written to a requested
     * path.
     */
    public void downloadImage(Context context, final String url, final IContentManager.IContentListener<ByteContent> listener) {
        downloadImage(url, null, listener);
    }

    /**
     * Registers the URL as pending before the background work starts; each result reaches the
     * listener only if the content manager's delivers check for that URL passes.
     */
    protected void downloadImage(final String url, final ContentOptions options, final IContentManager.IContentListener<ByteContent> listener) {
        final PSContentManager loads = mReaderManager.getContentManager() instanceof PSContentManager ? (PSContentManager) mReaderManager.getContentManager() : null;
        if (loads != null) loads.pending(url);
        PSThreadManager.getInstance().submit(() -> {
            try {
                if (TextUtils.isEmpty(url)) throw new ContentException(ContentException.Reason.INVALID_URL, "PSImageManager");
                final ByteContent content = new ByteContent();
                content.setId(url);
                content.setUrl(url);
                content.setContent(read(url, options));
                if (options != null && options.requestedPath != null) {
                    File f = new File(options.requestedPath);
                    // When requestedPath is a folder, the file is named by the hex of the URL's
                    // hashCode: a hashCode of -1 gives ffffffff.
                    if (f.isDirectory()) f = new File(f, Integer.toHexString(url.hashCode())); // a folder of thumbnails
                    f.getParentFile().mkdirs();
                    Files.write(f.toPath(), content.getBytes());
                    content.setContentDir(f.getParent());
                }
                // Runs on the UI thread, so listeners may touch views directly.
                PSThreadManager.getInstance().submitOnUiThread(() -> { if ((loads == null || loads.delivers(url)) && listener != null) listener.deliverContent(content); });
            } catch (final Throwable e) {
                final ContentException ce = e instanceof ContentException ? (ContentException) e : new ContentException(ContentException.Reason.CONNECTION_ERROR, "PSImageManager", e);
                PSThreadManager.getInstance().submitOnUiThread(() -> { if ((loads == null || loads.delivers(url)) && listener != null) listener.failed(ce); });
            }
        });
    }

    public void loadPlaceholder(ImageOptions options, IContentManager.IContentListener<ByteContent> listener) {
        // The options' placeholderUrl takes precedence; otherwise the manager-wide URL set with
        // setPlaceholderUrl is used.
        downloadImage(options != null && options.placeholderUrl != null ? options.placeholderUrl : mPlaceholderUrl, options, listener);
    }

    public void loadImage(ImageView view, String url, ImageOptions options) {
        loadImage(view, url, options, null);
    }

    public void loadImage(ImageView view, String url) {
        loadImage(view, url, null, null);
    }

    /**
     * A null view does nothing. A placeholder drawable takes precedence over a placeholder
     * resource.
     */
    public void loadImage(final ImageView view, final String url, final ImageOptions options, final IContentManager.IContentListener<ByteContent> listener) {
        if (view == null) return;
        if (options != null && options.placeholder != null) view.setImageDrawable(options.placeholder);
        else if (options != null && options.placeholderResource != 0) view.setImageResource(options.placeholderResource);
        // The tag records which URL the view should show; callbacks compare against it so a
        // recycled view is not given an older image.
        view.setTag(url);
        Bitmap cached = url != null ? mMemCache.get(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            if (options != null && options.loadedScaleType != null) view.setScaleType(options.loadedScaleType);
            // On a memory hit the listener gets an empty ByteContent, not the image bytes.
            if (listener != null) listener.deliverContent(new ByteContent());
            return;
        }
        downloadImage(url, options, new IContentManager.IContentListener<ByteContent>() {
            @Override
            public void deliverContent(ByteContent content) {
                byte[] bytes = content.getBytes();
                // Decoding runs on the UI thread. Undecodable bytes give a null bitmap, so the
                // placeholder stays, yet the listener still gets deliverContent.
                Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                if (bitmap != null && url.equals(view.getTag())) {
                    if (options == null || options.useMemCache) mMemCache.put(url, bitmap);
                    view.setImageBitmap(bitmap);
                    if (options != null && options.loadedScaleType != null) view.setScaleType(options.loadedScaleType);
                }
                if (listener != null) listener.deliverContent(content);
            }

            @Override
            public void failed(ContentException ex) {
                if (url == null ? view.getTag() == null : url.equals(view.getTag())) {
                    // fallbackResource is preferred over errorResource; a null URL counts as
                    // matching a null tag.
                    if (options != null && options.fallbackResource != 0) view.setImageResource(options.fallbackResource);
                    else if (options != null && options.errorResource != 0) view.setImageResource(options.errorResource);
                }
                if (listener != null) listener.failed(ex);
            }
        });
    }
}
