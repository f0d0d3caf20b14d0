/*
 * Holds SimpleResult, a one-value callback whose failure handler defaults to doing nothing.
 */
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

public class Listeners {
    public interface SimpleResult<T> {
        void result(T result);
        default void failed(ContentException ex) { }
    }
}
