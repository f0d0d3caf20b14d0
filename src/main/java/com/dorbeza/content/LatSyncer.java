/*
 * Runs one section sync by blocking on the content manager's syncSections stream until it
 * completes or fails. Results and errors are only logged; errors go to onError rather than being
 * thrown to the caller.
 */
package com.dorbeza.content;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.selrator.content.ContentManager;
import com.selrator.sync.Syncer;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;

import java.util.List;

import rx.Subscriber;

public class LatSyncer implements Syncer {

    private static final String TAG = "LatSyncer";
    private final ContentManager contentManager;

    public LatSyncer(ContentManager contentManager) {
        this.contentManager = contentManager;
    }

    @Override
    public void sync(Context context, Bundle startOptions) {
        Log.d(TAG, "sync started");
        // toBlocking makes sync return only after the stream terminates, so the calling thread is
        // held for the whole sync.
        contentManager.syncSections().toBlocking().subscribe(new Subscriber<List<PageBuilderAPIResponse>>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "sync completed");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "sync error", e);
            }

            @Override
            public void onNext(List<PageBuilderAPIResponse> pageBuilderAPIResponses) {
                Log.d(TAG, "sections are synchronized");
            }
        });
    }
}
