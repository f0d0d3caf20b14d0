package com.lorvalor.android.volley;

/**
 * A request told when it is finished (delivered, failed or cancelled), and whether its last result
 * came from the cache or from a not-modified answer. {@link RequestQueue} calls {@link #onComplete()}.
 */
public abstract class RxHelperRequest<T> extends Request<T> {
    private volatile boolean cacheHit;
    private volatile boolean notModified;

    public RxHelperRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    protected abstract void onComplete();

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        if ("cache-hit".equals(tag)) {
            cacheHit = true;
        } else if ("network-http-complete".equals(tag)) {
            cacheHit = false;
        }
    }

    void setNotModified(boolean notModified) {
        this.notModified = notModified;
    }

    public boolean isCacheHit() {
        return cacheHit;
    }

    public boolean isNotModified() {
        return notModified;
    }
}
