/*
 * Load callback whose methods all default to nothing, so implementers override only what they
 * need.
 */
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

public interface LoadingCallback {
    default void loaded(boolean updated) { }
    default void failed(ContentException ex) { }
    default void onComplete() { }
}
