/*
 * Ties an Rx subscription to a Volley request, so unsubscribing cancels the request and records
 * that it happened.
 */
package com.selrator.content;

import com.lorvalor.android.volley.Request;

import rx.Subscription;

class UnsubscribeListener implements Subscription {
    private final Request<?> request;
    /**
     * This is volatile so that a flag set on one thread is seen by isUnsubscribed on another.
     */
    volatile private boolean isUnsibscribed = false;

    UnsubscribeListener(Request<?> request) {
        this.request = request;
    }

    @Override
    public void unsubscribe() {
        isUnsibscribed = true;
        request.cancel();
    }

    @Override
    public boolean isUnsubscribed() {
        return isUnsibscribed;
    }
}
