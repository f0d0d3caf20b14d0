/*
 * Wraps a subscriber so the listener hears onStart when the operator is applied to a subscriber.
 * It hears onFinish at most once, on the first of completion, error or unsubscription. An
 * AtomicBoolean shared by those three paths guards that single report.
 */
package com.selrator.content;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * Reports a tagged job as started when the observable is subscribed and as finished, exactly once,
 * when it completes, fails or is unsubscribed.
 */
public class TrackingOperator<T> implements Observable.Operator<T, T> {
    public interface TrackListener {
        void onStart(String tag);

        void onFinish(String tag);
    }

    private final String tag;
    private final TrackListener listener;

    public TrackingOperator(String tag, TrackListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> child) {
        // compareAndSet lets only the first caller through, so completion followed by
        // unsubscription still gives one onFinish.
        final AtomicBoolean finished = new AtomicBoolean(false);
        final Runnable finish = () -> {
            if (finished.compareAndSet(false, true)) {
                listener.onFinish(tag);
            }
        };
        listener.onStart(tag);
        child.add(Subscriptions.create(finish::run));
        // Passing child to the constructor shares its subscription list, so unsubscribing the
        // child reaches the finish hook added above.
        return new Subscriber<T>(child) {
            @Override
            public void onCompleted() {
                finish.run();
                child.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                finish.run();
                child.onError(e);
            }

            @Override
            public void onNext(T t) {
                child.onNext(t);
            }
        };
    }
}
