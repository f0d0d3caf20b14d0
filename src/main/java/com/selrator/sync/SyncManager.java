package com.selrator.sync;

/** Initializes and manages the periodic sync operations */
public interface SyncManager {

    /** Start sync task periodically each that interval milliseconds. */
    void setPeriodic(long interval);

    /** Cancel the previously scheduled sync tasks (if any). The ongoing sync is not affected. */
    void cancel();

    /**
     * @return the sync period. Zero means that no periodic tasks are scheduled.
     */
    long getPeriodicSync();

    /**
     * Starts the sync to perform the sync operations right at this moment. This functionality does
     * not affect the periodic sync.
     */
    void sync();
}
