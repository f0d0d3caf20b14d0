/*
 * A background task that runs CacheManager cleanup, gated on the connectivity rules of the given
 * environment.
 */
package com.selrator.content.tasks;

import com.selrator.cache.CacheManager;
import com.selrator.content.ContentManagerEnvironment;

public class ClearCacheTask extends TaskProcessor.Task {
    private final ContentManagerEnvironment contentManagerEnvironment;
    private final CacheManager cacheManager;

    public ClearCacheTask(ContentManagerEnvironment contentManagerEnvironment, CacheManager cacheManager, String taskName, int priority) {
        super(taskName, priority);
        this.contentManagerEnvironment = contentManagerEnvironment;
        this.cacheManager = cacheManager;
    }

    @Override
    public boolean canRun() {
        // The task runs on Wi-Fi, or on cellular when the environment allows it. With
        // DefaultContentManagerEnvironment that means Wi-Fi only.
        return contentManagerEnvironment.isOnWiFi() || contentManagerEnvironment.canSyncOnCellular();
    }

    @Override
    public void run() {
        cacheManager.cleanUp();
    }

    @Override
    public String toString() {
        // The simple class name is followed by the hash code, so separate instances print
        // differently.
        return getClass().getSimpleName() + hashCode();
    }
}
