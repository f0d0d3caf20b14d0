/*
 * Non-instantiable holder for DownloadListener, whose callbacks cover queuing, success (with the
 * URL, a from-cache flag and the Volley Cache.Entry) and failure with a BaseError.
 */
package com.sollario.downloads.interfaces;

import com.android.volley.Cache;
import com.sollario.downloads.components.BaseError;

public final class Listeners {

    private Listeners() {
    }

    public interface DownloadListener {
        void onSuccess(String url, boolean fromCache, Cache.Entry cacheEntry);

        void onFailure(String url, BaseError error);

        void onAddedToDownloadQueue();
    }
}
