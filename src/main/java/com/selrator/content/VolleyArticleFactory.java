/*
 * Turns article fetches into observables over a Volley queue. Each subscription builds a request
 * through the overridable createVolleyRequest, links unsubscription to cancelling it, and enqueues
 * it. A per-subscription flag lets only the first response or error reach the subscriber.
 */
package com.selrator.content;

import com.evrerel.flagship.json.NativeContent;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;

public abstract class VolleyArticleFactory implements ArticleFactory {

    private final RequestQueue requestQueue;

    public VolleyArticleFactory(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    @Override
    public Observable<NativeContent> createArticleRequest(final String url, final boolean shouldBypassCache, final boolean isArticle) {
        return Observable.create(new Observable.OnSubscribe<NativeContent>() {
            @Override
            public void call(Subscriber<? super NativeContent> subscriber) {
                // A new flag is made per subscription, so resubscribing starts clean.
                // compareAndSet lets only one callback report, even across threads.
                AtomicBoolean reported = new AtomicBoolean(false);
                final ArticleRequest articleRequest = createVolleyRequest(subscriber, reported, url, shouldBypassCache, isArticle);
                // The flag is set after creation, so it applies to whatever request an override of
                // createVolleyRequest returns.
                articleRequest.setShouldBypassCache(shouldBypassCache);
                // The cancel hook is registered before queueing, so an unsubscribe at any later
                // point cancels the request.
                subscriber.add(new UnsubscribeListener(articleRequest));
                requestQueue.add(articleRequest);
            }
        });
    }

    protected ArticleRequest createVolleyRequest(final Subscriber<? super NativeContent> subscriber, final AtomicBoolean reported, String url, boolean shouldBypassCache, boolean isArticle) {
        // The request URL comes from getArticleUrl(url, isArticle), and the raw url is passed
        // alongside it.
        return new ArticleRequest(getArticleUrl(url, isArticle), url, new Response.Listener<NativeContent>() {
            @Override
            public void onResponse(NativeContent response) {
                // The flag flips even if the subscriber is gone, so any later error callback stays
                // silent.
                if (reported.compareAndSet(false, true) && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (reported.compareAndSet(false, true) && !subscriber.isUnsubscribed()) {
                    subscriber.onError(error);
                }
            }


        });
    }
}
