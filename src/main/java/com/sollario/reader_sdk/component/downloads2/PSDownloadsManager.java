/*
 * Downloads a URL on PSThreadManager's background pool and reports the result on the UI thread.
 * onAddedToDownloadQueue runs at once on the caller's thread, before the task is queued. The bytes
 * are wrapped in a Volley Cache.Entry and passed to onSuccess, with the fromCache argument set to
 * false. A failure is passed to onFailure as just a reason.
 */
package com.sollario.reader_sdk.component.downloads2;

import android.content.Context;

import com.android.volley.Cache;
import com.sollario.downloads.interfaces.Listeners;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

/** Plain downloads for the newsstand: fetches a url (honouring the cache strategy) and hands back the bytes as a cache entry. */
public class PSDownloadsManager {
    protected final IReaderManager mReaderManager;

    public PSDownloadsManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    public void download(Context context, final String url, final ContentOptions options, final Listeners.DownloadListener listener) {
        if (listener != null) listener.onAddedToDownloadQueue();
        PSThreadManager.getInstance().submit(() -> {
            try {
                // The instance fetch on a PSContentManager is used when possible; otherwise the
                // static download is used.
                byte[] bytes = mReaderManager.getContentManager() instanceof PSContentManager
                        ? ((PSContentManager) mReaderManager.getContentManager()).fetch(url, options)
                        : PSContentManager.download(url, options);
                final Cache.Entry entry = new Cache.Entry();
                entry.data = bytes;
                // serverDate and lastModified both take the local time when the fetch finished.
                entry.serverDate = System.currentTimeMillis();
                entry.lastModified = entry.serverDate;
                if (listener != null) PSThreadManager.getInstance().submitOnUiThread(() -> listener.onSuccess(url, false, entry));
            } catch (final Exception e) {
                // Exceptions that are not already a ContentException are wrapped with
                // CONNECTION_ERROR, so the listener always gets a reason.
                final ContentException ce = e instanceof ContentException ? (ContentException) e : new ContentException(ContentException.Reason.CONNECTION_ERROR, "PSDownloadsManager", e);
                if (listener != null) PSThreadManager.getInstance().submitOnUiThread(() -> listener.onFailure(url, ce.getReason()));
            }
        });
    }
}
