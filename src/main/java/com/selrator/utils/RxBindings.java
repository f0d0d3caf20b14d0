/*
 * Turns EditText text edits and View focus changes into RxJava 1 Observables. Each subscription
 * installs its own listener on the view. It also registers a cleanup that takes that listener off
 * again when the subscriber unsubscribes, and the cleanup runs on the main thread, posted to the
 * view when needed. Text subscriptions receive the current text at once and then every change.
 * Focus subscriptions keep forwarding each event to the listener that was set on the view before
 * they subscribed.
 */
package com.selrator.utils;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class RxBindings {
    public static Observable<CharSequence> textChanges(final EditText editText) {
        return Observable.create(new Observable.OnSubscribe<CharSequence>() {
            @Override
            public void call(final Subscriber<? super CharSequence> subscriber) {
                // The watcher is registered before the initial value is sent at the end of call,
                // so no edit can fall between the snapshot and the first change event.
                final TextWatcher watcher = new SimpleTextWatcher() {
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!subscriber.isUnsubscribed()) subscriber.onNext(s);
                    }
                };
                editText.addTextChangedListener(watcher);

                // Unsubscribing removes only this subscription's watcher, so other subscribers on
                // the same EditText keep receiving changes.
                subscriber.add(Subscriptions.create(new MainThreadAction(editText) {
                    @Override void mainThreadCall() {
                        editText.removeTextChangedListener(watcher);
                    }
                }));

                // on first subscribe initial text
                subscriber.onNext(editText.getText());
            }
        });
    }

    public static Observable<Boolean> focusChanges(final View view) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override public void call(final Subscriber<? super Boolean> subscriber) {
                // Each subscription captures the listener set at subscribe time and restores it on
                // unsubscribe, so overlapping subscriptions on one view come off cleanly only when
                // released in reverse order.
                final FocusChangesWrapper listener = new FocusChangesWrapper(view.getOnFocusChangeListener()) {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        super.onFocusChange(v, hasFocus);
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(hasFocus);
                        }
                    }
                };

                subscriber.add(Subscriptions.create(new MainThreadAction(view) {
                    @Override void mainThreadCall() {
                        view.setOnFocusChangeListener(listener.origin);
                    }
                }));

                // Set only after the cleanup is registered, so an unsubscribe at any later point
                // puts the previous listener back.
                view.setOnFocusChangeListener(listener);
            }
        });
    }

    /**
     * View listeners are changed on the main thread. When unsubscription happens on another
     * thread, including one with no Looper (myLooper then differs from the main looper), the
     * change is posted to the view's queue instead of run inline.
     */
    private static abstract class MainThreadAction implements Action0 {
        private final View view;

        public MainThreadAction(View view) {
            this.view = view;
        }

        @Override public void call() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mainThreadCall();
            } else {
                view.post(new Runnable() {
                    @Override public void run() {
                        mainThreadCall();
                    }
                });
            }
        }

        abstract void mainThreadCall();
    }

    private static class FocusChangesWrapper implements View.OnFocusChangeListener {
        private final View.OnFocusChangeListener origin;

        public FocusChangesWrapper(View.OnFocusChangeListener origin) {
            this.origin = origin;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Without an earlier listener, focus events go only to the subscriber.
            if (origin == null) return;
            origin.onFocusChange(v, hasFocus);
        }
    }

    /**
     * No-op base so the text watcher above overrides only onTextChanged.
     */
    private static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
