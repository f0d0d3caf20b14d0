/*
 * Process-wide helper, created lazily under a lock, that runs work on a fixed pool of four
 * background threads or on the main thread.
 */
package com.sollario.reader_sdk.component.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PSThreadManager {
    private static PSThreadManager sInstance;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public static synchronized PSThreadManager getInstance() {
        if (sInstance == null) sInstance = new PSThreadManager();
        return sInstance;
    }

    public Future<?> submit(Runnable runnable) {
        return mExecutor.submit(runnable);
    }

    public void submitOnUiThread(Runnable runnable) {
        // Runs inline when already on the main thread, so the task completes before this returns;
        // otherwise it runs later through the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mUiHandler.post(runnable);
    }
}
