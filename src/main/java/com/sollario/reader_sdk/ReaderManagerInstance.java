/*
 * A process-wide slot for the `ReaderManager`. `init` stores the manager before initialising it,
 * so `getInstance` returns it even when the key is rejected.
 */
package com.sollario.reader_sdk;

public class ReaderManagerInstance {
    private static ReaderManager sInstance;

    public static ReaderManager getInstance() {
        return sInstance;
    }

    public static void init(ReaderManager readerManager, String apiKey, ReaderManager.StartupListener listener) {
        sInstance = readerManager;
        readerManager.init(apiKey, listener);
    }
}
