// Stand-in for the Brightcove player SDK's OfflineCatalog (the Brightcove SDK is not served here).
// The Brightcove Playback API can't be reached here, so every lookup reports an error and no
// video is downloaded.
package com.brightcove.player.edge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.offline.MediaDownloadable;

import java.util.ArrayList;
import java.util.List;

public class OfflineCatalog implements MediaDownloadable {
    private final String accountId;
    private final String baseUrl;
    private final List<DownloadEventListener> downloadEventListeners = new ArrayList<>();
    private boolean mobileDownloadAllowed;
    private boolean meteredDownloadAllowed;
    private boolean roamingDownloadAllowed;

    private OfflineCatalog(Builder builder) {
        this.accountId = builder.accountId;
        this.baseUrl = builder.baseUrl;
    }

    /**
     * These flags are stored but never read in this stub; in the Brightcove SDK they limit which
     * networks downloads may use.
     */
    public void setMobileDownloadAllowed(boolean allowed) {
        this.mobileDownloadAllowed = allowed;
    }

    public void setMeteredDownloadAllowed(boolean allowed) {
        this.meteredDownloadAllowed = allowed;
    }

    public void setRoamingDownloadAllowed(boolean allowed) {
        this.roamingDownloadAllowed = allowed;
    }

    @Override
    public void addDownloadEventListener(DownloadEventListener listener) {
        downloadEventListeners.add(listener);
    }

    @Override
    public void removeDownloadEventListener(DownloadEventListener listener) {
        downloadEventListeners.remove(listener);
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError("Video " + videoId + " of account " + accountId + " is not available from " + baseUrl));
    }

    public static class Builder {
        private final String accountId;
        private String policy;
        private String baseUrl;

        public Builder(Context context, EventEmitter eventEmitter, String accountId) {
            this.accountId = accountId;
        }

        public Builder setPolicy(String policy) {
            this.policy = policy;
            return this;
        }

        public Builder setBaseURL(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public OfflineCatalog build() {
            return new OfflineCatalog(this);
        }
    }
}
