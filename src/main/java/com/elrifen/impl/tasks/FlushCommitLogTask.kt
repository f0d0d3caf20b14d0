/*
 * Batches queued profile changes into one network request and sends it repeatedly while the client
 * is active. scheduleCommitLogFlush pushes a shared deadline 60 seconds ahead and starts a
 * coroutine loop only when none is running. The loop stops once that deadline passes or the client
 * can no longer send requests. On each pass it waits five seconds, then flush merges the two logs,
 * builds commands, sends them after a profile command and applies the profile response. The job
 * and the deadline are shared between the loop and the scheduler through this object's lock.
 */
package com.elrifen.impl.tasks

import com.elrifen.impl.ElriFenClientImpl
import com.elrifen.impl.ElriFenException
import com.elrifen.impl.CacheImpl
import com.elrifen.impl.CommitLogImpl
import com.elrifen.impl.ProfileIdManager
import com.elrifen.impl.configuration.ElriFenConfiguration
import com.elrifen.impl.configuration.Logger
import com.elrifen.impl.connection.ElriFenResponse
import com.elrifen.impl.connection.Connector
import com.elrifen.impl.connection.ConnectorCommands
import com.elrifen.impl.connection.NotSupportedAPIException
import com.elrifen.impl.connection.RequestCommand
import com.elrifen.impl.connection.ResponseHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FlushCommitLogTask {
    /**
     * Non-null while a loop is running; in this class it is only set under this object's lock, so
     * repeated scheduling never starts a second loop.
     */
    internal var job: Job? = null
    /**
     * Moved forward by every schedule call, so steady activity keeps one loop alive instead of
     * starting new ones.
     */
    private var deadlineMillis: Long = 0
    private val log = Logger.getInstance("BC_CLIENT")
    private val windowMillis = 60_000L
    private val delayMillis = 5_000L

    private suspend fun flushPeriodically(
        elriFenClient: ElriFenClientImpl,
        connector: Connector,
        requestLog: CommitLogImpl,
        commitLog: CommitLogImpl,
        configuration: ElriFenConfiguration,
        profileIdManager: ProfileIdManager,
        cache: CacheImpl
    ) {
        // With no further scheduling, the checks at 0, 5, ... 55 seconds pass and the one at 60
        // fails, so at most twelve flushes run; time spent in each flush lowers that.
        while (true) {
            val canSend = elriFenClient.canSendRequests()
            // The check and the clearing of job happen under the same lock as scheduling, so a
            // concurrent schedule call either extends the deadline in time or sees null and
            // launches a fresh loop.
            synchronized(this) {
                if (System.currentTimeMillis() >= deadlineMillis || !canSend) {
                    job = null
                    return
                }
            }
            try {
                // Waiting before the flush gathers changes made just after scheduling into one
                // request.
                delay(delayMillis)
                flush(elriFenClient, connector, requestLog, commitLog, configuration, profileIdManager, cache)
            } catch (e: Exception) {
                log.error("Unable to flush commitlog: ", e)
                synchronized(this) { job = null }
                return
            }
        }
    }

    internal fun flush(
        elriFenClient: ElriFenClientImpl,
        connector: Connector,
        requestLog: CommitLogImpl,
        commitLog: CommitLogImpl,
        configuration: ElriFenConfiguration,
        profileIdManager: ProfileIdManager,
        cache: CacheImpl
    ) {
        // An empty result skips the network call, and clearLog is not reached either.
        val commands = getFlushCommands(requestLog, commitLog)
        if (commands.isEmpty()) {
            return
        }

        // Becomes true once the request has been executed
        var consolidateRequests = false
        // Set only from the profile response and acted on after the finally block, so the log is
        // cleared before any reload.
        var shouldReload = false
        try {
            val allCommands: MutableList<RequestCommand> = mutableListOf()
            log.info("Flush started, profile ID: " + elriFenClient.profileId)

            // The profile command goes first and is found again by its id, which lets one round
            // trip both push changes and fetch the updated profile.
            val profileCommand: RequestCommand = ConnectorCommands.getProfileCommand()
            allCommands.add(profileCommand)
            allCommands.addAll(commands)

            val responses: Connector.Responses = connector.execute(configuration.getAppID(), configuration.getHostName(),
                                             allCommands, elriFenClient.domainGroup, null)
            // Reached only if execute returns without throwing, so clearLog learns whether the
            // request actually went out.
            consolidateRequests = true

            val profileResponse: ElriFenResponse? = responses.getById(profileCommand.id)

            if (profileResponse != null) {
                shouldReload = ResponseHandler.handleGetProfileResponse(profileResponse, connector, configuration.getHostName(),
                                                                        profileIdManager, cache)
                log.info("Flush done, profile ID: " + elriFenClient.profileId)
            }
        } catch (e: NotSupportedAPIException) {
            log.error("Disable client, API is not supported anymore (flush).", e)
            elriFenClient.disableClient()
        } catch (e: ElriFenException) {
            log.error("Unable to flush profile properties.", e)
        } catch (e: Exception) {
            log.error("Unable to flush profile properties. Exception: ", e)
        } finally {
            // Runs on success and on every caught failure alike.
            requestLog.clearLog(consolidateRequests, connector)
        }

        if (shouldReload) {
            elriFenClient.reloadProfile()
        }
    }

    /**
     * Shares the lock with scheduling, so the merge of commitLog into requestLog does not
     * interleave with a schedule call.
     */
    @Synchronized internal fun getFlushCommands(requestLog: CommitLogImpl, commitLog: CommitLogImpl): MutableList<RequestCommand> {
        requestLog.mergeCommitLog(commitLog)
        val requestCommands: MutableList<RequestCommand> = ArrayList()

        val propertyCommitEntries: Map<String, List<CommitLogImpl.PropertyCommitEntryImpl>> = requestLog.propertyCommitEntries
        val eventCommitEntries: Map<String, CommitLogImpl.EventCommitEntryImpl> = requestLog.eventCommitEntries
        val timelineCommitEntries: List<CommitLogImpl.TimelineCommitEntryImpl> = requestLog.timelineCommitEntries

        val addPropertyMap = HashMap<String, Any?>()
        val setPropertyMap = HashMap<String, Any?>()
        val increasePropertyMap = HashMap<String, Any?>()

        // Within one operation type a later entry for the same key overwrites an earlier one; for
        // example, two SET entries for one key leave only the second value.
        for ((key, value) in propertyCommitEntries) {
            for (entry in value) {
                if (entry.type === CommitLogImpl.OperationType.ADD) {
                    addPropertyMap[key] = entry.getValues()
                } else if (entry.type === CommitLogImpl.OperationType.INCREMENT) {
                    increasePropertyMap[key] = entry.getValues()
                } else {
                    setPropertyMap[key] = entry.getValues()
                }
            }
        }
        if (!addPropertyMap.isEmpty()) {
            requestCommands.add(ConnectorCommands.getAddPropertiesCommand(addPropertyMap.toMap()))
        }

        if (!setPropertyMap.isEmpty()) {
            requestCommands.add(ConnectorCommands.getSetPropertiesCommand(setPropertyMap))
        }

        if (!increasePropertyMap.isEmpty()) {
            requestCommands.add(ConnectorCommands.getIncrementPropertiesCommand(increasePropertyMap))
        }

        for ((key, eventCommitEntry) in eventCommitEntries) {
            for (entry in eventCommitEntry.eventCountMap.entries) {
                val eventType: ElriFenClientImpl.EventType = entry.key
                val count = entry.value
                // Each counted occurrence becomes its own command; a count of 3 for one type and
                // key yields three identical create-event commands.
                for (i in 0 until count) {
                    requestCommands.add(ConnectorCommands.getCreateEventCommand(eventType, key))
                }
            }
        }

        for (timeLine in timelineCommitEntries) {
            requestCommands.add(ConnectorCommands.getTimelineCommand(timeLine.eventType, timeLine.properties))
        }

        return requestCommands
    }

    @Synchronized
    fun scheduleCommitLogFlush(elriFenClient: ElriFenClientImpl, scope: CoroutineScope,
                               connector: Connector, requestLog: CommitLogImpl, commitLog: CommitLogImpl,
                               configuration: ElriFenConfiguration, profileIdManager: ProfileIdManager,
                               cache: CacheImpl) {
        // Example: a call at time T moves the deadline to T + 60000 ms even when a loop is already
        // running.
        deadlineMillis = System.currentTimeMillis() + windowMillis
        if (job == null) {
            job = scope.launch {
                flushPeriodically(elriFenClient, connector, requestLog, commitLog, configuration, profileIdManager, cache)
            }
        }
    }
}
