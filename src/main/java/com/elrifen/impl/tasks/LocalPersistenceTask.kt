/*
 * Writes the commit log, the request log and the cache to local storage on a timer while changes
 * keep arriving. schedulePersistenceUpdate pushes a shared deadline 60 seconds ahead and launches
 * a loop only when none is running. The loop saves every five seconds until the deadline passes or
 * a save throws, then clears job under the lock.
 */
package com.elrifen.impl.tasks

import android.content.Context
import com.elrifen.impl.CacheImpl
import com.elrifen.impl.CommitLogImpl
import com.elrifen.impl.configuration.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LocalPersistenceTask {
    internal var job: Job? = null
    private var deadlineMillis: Long = 0
    private val log = Logger.getInstance("BC_CLIENT")
    private val windowMillis = 60_000L
    private val delayMillis = 5_000L

    private suspend fun persistPeriodically(
        context: Context,
        commitLog: CommitLogImpl,
        requestLog: CommitLogImpl,
        cache: CacheImpl) {
        while (true) {
            synchronized(this) {
                // Checked under the same lock as scheduling, so a concurrent call either extends
                // the deadline first or sees a null job and starts a new loop.
                if (System.currentTimeMillis() >= deadlineMillis) {
                    job = null
                    return
                }
            }
            try {
                delay(delayMillis)
                save(context, commitLog, requestLog, cache)
            } catch (e: Exception) {
                log.error("Unable to save local data.", e)
                synchronized(this) { job = null }
                return
            }
        }
    }

    internal fun save(context: Context, commitLog: CommitLogImpl, requestLog: CommitLogImpl, cache: CacheImpl) {
        // Each store gets its own fixed name; an exception from any save skips the ones after it
        // and ends the loop.
        commitLog.save(context, "bc_commitlog_v2")
        requestLog.save(context, "bc_requestlog_v2")
        cache.save(context, "bc_cache")
    }

    @Synchronized
    fun schedulePersistenceUpdate(scope: CoroutineScope, context: Context,
                                  commitLog: CommitLogImpl, requestLog: CommitLogImpl, cache: CacheImpl) {
        // A call made while a loop runs only extends the deadline.
        deadlineMillis = System.currentTimeMillis() + windowMillis
        if (job == null) {
            job = scope.launch {
                persistPeriodically(context, commitLog, requestLog, cache)
            }
        }
    }
}
