/*
 * Runs a page request that only stores responses and errors as they arrive, then on completion
 * forwards at most one result to the Rx subscriber. The stored response has already passed through
 * FeedModifier, and a stored error takes precedence over any value. A one-time flag stops all
 * handling after completion, and nothing is stored or sent once the subscriber unsubscribes. The
 * "app/stories" section gets its own retry policy and an empty header map.
 */
package com.selrator.content;

import com.evrerel.flagship.features.pagebuilder.FeedModifier;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.lorvalor.android.volley.AuthFailureError;
import com.lorvalor.android.volley.DefaultRetryPolicy;
import com.lorvalor.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscriber;

/**
 * CustomSectionRequest is a Request that wraps, caches, and emits the latest PageBuilderAPIResponse from
 * SectionRequest over a supplied Subscriber
 */

public class CustomSectionRequest extends SectionRequest {

    /**
     * 10 seconds, with one retry and a backoff multiplier of 1, applied only to "app/stories".
     */
    private static final int YOUR_NEWS_FEED_TIMEOUT_MS = 10000;

    /**
     * Set once in onComplete; any later delivery or second onComplete is ignored.
     */
    private final AtomicBoolean hasFinished = new AtomicBoolean(false);
    private final AtomicReference<PageBuilderAPIResponse> lastValue = new AtomicReference<PageBuilderAPIResponse>(null);
    private final AtomicReference<VolleyError> lastError = new AtomicReference<VolleyError>(null);
    private final FeedModifier feedModifier = new FeedModifier();

    private final Subscriber<? super PageBuilderAPIResponse> subscriber;

    private final boolean forceUpdate;

    public CustomSectionRequest(String apiUrl, String section,
                                Subscriber<? super PageBuilderAPIResponse> subscriber,
                                boolean forceUpdate) {
        // Results reach the subscriber only through the overrides in this class.
        super(apiUrl, section, null, null);
        this.subscriber = subscriber;
        this.forceUpdate = forceUpdate;

        if (section.equals("app/stories")) {
            setRetryPolicy(new DefaultRetryPolicy(YOUR_NEWS_FEED_TIMEOUT_MS, 1, 1.0f));
        }
    }

    @Override
    protected void deliverResponse(PageBuilderAPIResponse response) {
        if (hasFinished.get() || subscriber.isUnsubscribed()) {
            return;
        }
        String section = getSection();
        // Overwrites any earlier value, so only the latest response is kept.
        lastValue.set(feedModifier.modify(section, response));
    }

    @Override
    public void deliverError(VolleyError error) {
        if (hasFinished.get() || subscriber.isUnsubscribed()) {
            return;
        }
        // Kept until completion instead of being sent at once; a later error replaces an earlier
        // one.
        lastError.set(error);
    }

    @Override
    protected void onComplete() {
        // compareAndSet lets only the first completion through, even if two threads call it.
        if (!hasFinished.compareAndSet(false, true) || subscriber.isUnsubscribed()) {
            return;
        }

        PageBuilderAPIResponse value = lastValue.get();
        VolleyError error = lastError.get();

        if (error == null) {
            // Read as (!hit && !notModified) || !forceUpdate. Without forceUpdate the value is
            // always pushed; with it, only a fresh network response is pushed, e.g. a forced
            // update that hits the cache or gets not-modified just completes.
            if (!isCacheHit() && !isNotModified() || !forceUpdate) { // push fresh data
                subscriber.onNext(value);
            }
            subscriber.onCompleted();
        } else {
            // Any stored error is reported even when a value was also stored.
            subscriber.onError(error);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // This section is sent with an empty header map in place of the parent's headers.
        if (getSection().equals("app/stories")) {
            return new HashMap<>();
        } else {
            return super.getHeaders();
        }
    }

}
