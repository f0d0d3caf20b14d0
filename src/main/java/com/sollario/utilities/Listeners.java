/*
 * Callback interfaces: one reporting success or failure, one delivering a single typed result.
 */
package com.sollario.utilities;

public final class Listeners {

    private Listeners() {
    }

    public interface CompleteFailedListener {
        void complete();

        void failed();
    }

    public interface SimpleResult<T> {
        void result(T result);
    }
}
