/*
 * Wraps a Volley HurlStack so that image requests are fetched through a resizing service while
 * other requests pass through unchanged. performRequest looks for ImageRequestMarker on the
 * request class. If it is present, performRequest sets the configured User-Agent and sends the
 * request through a second HurlStack whose UrlRewriter rewrites the URL. In WordPress mode the
 * rewriter appends width and height query parameters; otherwise it builds a fit-in Thumbor URL
 * from the configured host and key. The WordPress flag is read once at construction, and the
 * Thumbor client is created lazily on first use.
 */
package com.selrator.network;

import android.net.Uri;
import android.util.Log;

import com.squareup.pollexor.Thumbor;
import com.lorvalor.android.volley.AuthFailureError;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.toolbox.HttpStack;
import com.lorvalor.android.volley.toolbox.HurlStack;
import com.lorvalor.android.volley.toolbox.ImageRequestMarker;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;

public class ImageResizerProxy implements HttpStack {
    private final HurlStack origin;
    public static final String TAG = "ImageService";

    private final HurlStack hurlStackImgRedirect;
    private final ImageRewriterConfig config;
    private boolean isWordPress;
    private Thumbor thumbor;

    public ImageResizerProxy(HurlStack origin, ImageRewriterConfig config) {
        this.origin = origin;
        this.config = config;
        this.isWordPress = config.getIsWordPress();
        // The rewriter stack is separate from origin so only marked requests have their URLs
        // rewritten.
        hurlStackImgRedirect = new HurlStack(new ImageResizerRewriter());
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> headers) throws IOException, AuthFailureError {
        ImageRequestMarker annotation = request.getClass().getAnnotation(ImageRequestMarker.class);
        if (annotation != null) {
            // Writes into the caller's header map, so the header is sent with the rewritten
            // request.
            headers.put("User-Agent", config.getUserAgent());
            return hurlStackImgRedirect.performRequest(request, headers);
        }
        return origin.performRequest(request, headers);
    }

    public interface ImageRewriterConfig {
        int getWidth();

        int getHeight();

        String getHost();

        String getKey();

        String getUserAgent();

        boolean getIsWordPress();
    }

    private class ImageResizerRewriter implements HurlStack.UrlRewriter {


        @Override
        public String rewriteUrl(String originalUrl) {
            String toReturn = originalUrl;
            Log.d(TAG, "Rewriting Image URL - " + originalUrl);
            // isWordPress was fixed in the constructor, so later config changes do not switch the
            // mode.
            if (isWordPress) {
                return WordPressResizer(originalUrl);
            } else {
                try {
                    if (thumbor == null) {
                        thumbor = initThumbor();
                    }
                    String encodedImagePath;
                    URL imageURL = new URL(originalUrl);

                    // With host h, path /p.jpg and query v=2, the whole string h/p.jpg?v=2 goes
                    // through Uri.encode, turning / ? and = into percent escapes; with no query,
                    // h/p.jpg stays unencoded. The scheme is dropped in both cases.
                    if (imageURL.getQuery() != null) { //params encodingNeeded
                        encodedImagePath = Uri.encode(String.format("%s%s?%s", imageURL.getHost(), imageURL.getPath(), imageURL.getQuery()));
                    } else {
                        encodedImagePath = imageURL.getHost() + imageURL.getPath();
                    }
                    toReturn = thumbor.buildImage(encodedImagePath)
                            .resize(config.getWidth(), config.getHeight())
                            .fitIn()
                            .toUrlSafe();
                } catch (Throwable t) {
                    // Any failure, including a malformed URL, leaves toReturn as the original URL
                    // so the image is fetched unresized.
                    Log.e(TAG, "Error with imageURL " + originalUrl, t);
                }
            }
            return toReturn;
        }

        private Thumbor initThumbor() {
            return Thumbor.create(config.getHost(), config.getKey());
        }

        private String WordPressResizer(String originalUrl) {
            String toReturn = originalUrl;
            try {
                Uri uri = Uri.parse(originalUrl);
                // For a width and height of 1000, appends w=1000 and h=1000 after any existing
                // query parameters.
                toReturn = uri.buildUpon()
                        .appendQueryParameter("w", String.valueOf(config.getWidth()))
                        .appendQueryParameter("h", String.valueOf(config.getHeight()))
                        .build()
                        .toString();
            } catch (Throwable t) {
                Log.e("WP " + TAG, "Error with imageURL " + originalUrl, t);
            }
            return toReturn;
        }
    }
}
