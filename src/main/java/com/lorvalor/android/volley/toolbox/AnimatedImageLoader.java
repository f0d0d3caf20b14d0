package com.lorvalor.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;

import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.ParseError;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Image loader whose results are either a {@link Bitmap} or, for GIFs, an animated {@link Movie}.
 * Bitmaps go to the {@link ImageCache}, movies to the optional {@link MovieCache}.
 */
public class AnimatedImageLoader extends ImageLoader {
    /**
     * Header of a cached image whose body holds the path of the image file instead of its bytes.
     * Only a path inside the cache's images folder is read.
     */
    static final String LOCATION_HEADER = "Volley-Location";

    public interface MovieCache {
        Movie getMovie(String url);

        void putMovie(String url, Movie movie);
    }

    public interface AnimatedImageListener extends Response.ErrorListener {
        /**
         * Called once at once with the memory-cached image or null data, then again with the loaded
         * image unless it was already in memory.
         */
        void onResponse(AnimatedImageContainer response, boolean isImmediate);
    }

    public static class AnimatedImageContainer {
        private Object data;
        private final String requestUrl;
        private Request<?> request;

        AnimatedImageContainer(Object data, String requestUrl) {
            this.data = data;
            this.requestUrl = requestUrl;
        }

        /**
         * A {@link Bitmap}, a {@link Movie}, or null while loading.
         */
        public Object getData() {
            return data;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        public void cancelRequest() {
            if (request != null) {
                request.cancel();
            }
        }
    }

    private final MovieCache movieCache;
    private final File imagesDir;

    public AnimatedImageLoader(RequestQueue requestQueue, ImageCache imageCache, MovieCache movieCache, File imagesDir) {
        super(requestQueue, imageCache);
        this.movieCache = movieCache;
        this.imagesDir = imagesDir;
    }

    public AnimatedImageContainer get(String url, AnimatedImageListener listener) {
        return get(url, listener, 0, 0, Request.Priority.NORMAL);
    }

    public AnimatedImageContainer get(String url, AnimatedImageListener listener, int maxWidth, int maxHeight) {
        return get(url, listener, maxWidth, maxHeight, Request.Priority.NORMAL);
    }

    /**
     * Must be called on the main thread. A max size of 0 leaves that dimension unbounded.
     */
    public AnimatedImageContainer get(String url, final AnimatedImageListener listener, int maxWidth, int maxHeight, Request.Priority priority) {
        final String cacheKey = getCacheKey(url, maxWidth, maxHeight);
        Object cached = imageCache.getBitmap(cacheKey);
        if (cached == null && movieCache != null) {
            cached = movieCache.getMovie(url);
        }
        final AnimatedImageContainer container = new AnimatedImageContainer(cached, url);
        listener.onResponse(container, true);
        if (cached != null) {
            return container;
        }

        AnimatedImageRequest request = new AnimatedImageRequest(url, maxWidth, maxHeight, imagesDir, image -> {
            if (image instanceof Bitmap) {
                imageCache.putBitmap(cacheKey, (Bitmap) image);
            } else if (movieCache != null) {
                movieCache.putMovie(container.requestUrl, (Movie) image);
            }
            container.data = image;
            listener.onResponse(container, false);
        }, listener);
        request.setPriority(priority);
        container.request = request;
        requestQueue.add(request);
        return container;
    }

    private static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return "#W" + maxWidth + "#H" + maxHeight + url;
    }

    /**
     * Decodes GIF bodies into a {@link Movie} and other bodies into a {@link Bitmap} no smaller than
     * the requested size. A cached body may hold the image file's path instead (see {@link #LOCATION_HEADER}).
     */
    @ImageRequestMarker
    static class AnimatedImageRequest extends Request<Object> {
        /**
         * Decoding a large image takes much memory, so only one is decoded at a time.
         */
        private static final Object DECODE_LOCK = new Object();

        private final int maxWidth;
        private final int maxHeight;
        private final File imagesDir;
        private final Response.Listener<Object> listener;

        AnimatedImageRequest(String url, int maxWidth, int maxHeight, File imagesDir, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.imagesDir = imagesDir;
            this.listener = listener;
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                byte[] bytes = response.data;
                String location = response.headers == null ? null : response.headers.get(LOCATION_HEADER);
                if (location != null) {
                    File file = new File(location);
                    if (!file.getCanonicalPath().startsWith(imagesDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Image location outside the cache " + location);
                    }
                    bytes = Files.readAllBytes(file.toPath());
                }
                Object image;
                synchronized (DECODE_LOCK) {
                    image = decode(bytes);
                }
                if (image == null) {
                    return Response.error(new ParseError(new IOException("Undecodable image " + getUrl())));
                }
                return Response.success(image, HttpHeaderParser.parseCacheHeaders(response));
            } catch (IOException | OutOfMemoryError e) {
                return Response.error(new ParseError(e));
            }
        }

        private Object decode(byte[] bytes) {
            if (bytes.length > 4 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8') {
                return Movie.decodeByteArray(bytes, 0, bytes.length);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (maxWidth > 0 || maxHeight > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                int sampleSize = 1;
                while ((maxWidth == 0 || options.outWidth / (sampleSize * 2) >= maxWidth)
                        && (maxHeight == 0 || options.outHeight / (sampleSize * 2) >= maxHeight)) {
                    sampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }

        @Override
        protected void deliverResponse(Object response) {
            listener.onResponse(response);
        }
    }
}
