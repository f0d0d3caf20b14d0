package com.selrator.sync;

/**
 * Interface for Application object, which provide a Syncer instance
 * in getSyncer() method. This object will be used by SyncAdapter
 * to run sync in background
 */
public interface SyncerProvider {

    /**
     * Called for every sync. SyncAdapter skips the sync when the Application does not implement
     * this.
     */
    public Syncer getSyncer();
}
