package com.lorvalor.android.volley;

import com.android.volley.Network;

/**
 * Volley's queue that tells {@link RxHelperRequest}s whether the server answered "not modified" and
 * when they are finished.
 */
public class RequestQueue extends com.android.volley.RequestQueue {
    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        super(cache, request -> {
            com.android.volley.NetworkResponse response = network.performRequest(request);
            if (request instanceof RxHelperRequest) {
                ((RxHelperRequest<?>) request).setNotModified(response.notModified);
            }
            return response;
        }, threadPoolSize);
        addRequestFinishedListener(request -> {
            if (request instanceof RxHelperRequest) {
                ((RxHelperRequest<?>) request).onComplete();
            }
        });
    }
}
