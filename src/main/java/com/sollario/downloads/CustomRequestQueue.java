/*
 * Subclasses Volley's RequestQueue and exposes its three constructors. Both cancelAll variants are
 * overridden but only delegate to the superclass, so the queue behaves like the base queue.
 */
package com.sollario.downloads;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;

public class CustomRequestQueue extends RequestQueue {

    public CustomRequestQueue(Cache cache, Network network, int threadPoolSize, ResponseDelivery deliveryDelegate) {
        super(cache, network, threadPoolSize, deliveryDelegate);
    }

    public CustomRequestQueue(Cache cache, Network network, int threadPoolSize) {
        super(cache, network, threadPoolSize);
    }

    public CustomRequestQueue(Cache cache, Network network) {
        super(cache, network);
    }

    /**
     * Delegates unchanged: this variant cancels the requests the filter accepts, and the tag
     * variant below cancels those carrying a matching tag.
     */
    @Override
    public void cancelAll(RequestFilter filter) {
        super.cancelAll(filter);
    }

    @Override
    public void cancelAll(Object tag) {
        super.cancelAll(tag);
    }

}
