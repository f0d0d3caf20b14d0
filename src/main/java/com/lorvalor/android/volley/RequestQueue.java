package com.lorvalor.android.volley;

import com.android.volley.Network;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Volley's queue that lets requests bypass the cache, and tells {@link RxHelperRequest}s whether
 * the server answered "not modified" and when they are finished.
 */
public class RequestQueue extends com.android.volley.RequestQueue {
    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        super(new BypassableCache(cache), request -> {
            com.android.volley.NetworkResponse response;
            try {
                response = network.performRequest(request);
            } catch (com.android.volley.VolleyError error) {
                // When the network fails, a cached answer is served even to a request that bypassed
                // the cache (offline reading).
                Cache.Entry entry = cache.get(request.getCacheKey());
                if (entry == null) {
                    throw error;
                }
                response = new com.android.volley.NetworkResponse(entry.data, entry.responseHeaders);
            }
            if (request instanceof RxHelperRequest) {
                ((RxHelperRequest<?>) request).setNotModified(response.notModified);
            }
            return response;
        }, threadPoolSize);
        addRequestFinishedListener(request -> {
            if (request instanceof RxHelperRequest) {
                ((RxHelperRequest<?>) request).onComplete();
            }
            if (request.isCanceled() && request instanceof Request
                    && ((Request<?>) request).shouldBypassCache()) {
                ((BypassableCache) getCache()).bypassedKeys.remove(request.getCacheKey());
            }
        });
    }

    /**
     * A request bypassing the cache gets no cached answer while the network answers; its fresh
     * response is still cached.
     */
    @Override
    public <T> com.android.volley.Request<T> add(com.android.volley.Request<T> request) {
        if (request instanceof Request && ((Request<T>) request).shouldBypassCache()
                && request.shouldCache()) {
            ((BypassableCache) getCache()).bypassOnce(request.getCacheKey());
        }
        return super.add(request);
    }

    /**
     * The app's cache, missing once for each key to bypass.
     */
    private static class BypassableCache implements com.android.volley.Cache {
        private final Cache cache;
        private final Set<String> bypassedKeys = Collections.synchronizedSet(new HashSet<>());

        BypassableCache(Cache cache) {
            this.cache = cache;
        }

        void bypassOnce(String key) {
            bypassedKeys.add(key);
        }

        @Override
        public Entry get(String key) {
            return bypassedKeys.remove(key) ? null : cache.get(key);
        }

        @Override
        public void put(String key, Entry entry) {
            cache.put(key, entry);
        }

        @Override
        public void initialize() {
            cache.initialize();
        }

        @Override
        public void invalidate(String key, boolean fullExpire) {
            cache.invalidate(key, fullExpire);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }

        @Override
        public void clear() {
            cache.clear();
        }
    }
}
