/*
 * Sends page requests through a Volley queue. Each subscription builds a CustomSectionRequest for
 * getPageUrl(pageName) and hands it the subscriber directly. It then registers cancellation and
 * enqueues the request.
 */
package com.selrator.content;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.lorvalor.android.volley.RequestQueue;

import rx.Observable;
import rx.Subscriber;

public abstract class VolleyPageFactory extends BasePageFactory {
    private final RequestQueue requestQueue;

    public VolleyPageFactory(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    @Override
    public Observable<PageBuilderAPIResponse> createPageRequest(final String pageName, final String commitHash, final boolean forceUpdate) {
        // The call is lazy: nothing is sent until subscription, and every subscription sends
        // another request.
        return Observable.create(new Observable.OnSubscribe<PageBuilderAPIResponse>() {
            @Override
            public void call(Subscriber<? super PageBuilderAPIResponse> subscriber) {
                final CustomSectionRequest customSectionRequest = new CustomSectionRequest(getPageUrl(pageName),
                        pageName, subscriber, forceUpdate);
                // Unsubscribing cancels the request through UnsubscribeListener.
                subscriber.add(new UnsubscribeListener(customSectionRequest));
                requestQueue.add(customSectionRequest);
            }
        });
    }
}
