package com.selrator.sync;

import android.content.Context;
import android.os.Bundle;

/**
 * The minimal Syncer interface.
 */
public interface Syncer {

    /**
     * Performs the sync operation. Called by the SyncAdapter on its sync thread.
     */
    void sync(Context context, Bundle extras);
}
