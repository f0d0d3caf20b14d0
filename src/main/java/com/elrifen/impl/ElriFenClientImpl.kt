/*
 * Singleton client that records page views, interaction events and profile changes. Each change
 * goes into the commit log at once, and property changes also go into the cache; changed() then
 * schedules persisting of both logs and the cache and, when a host is set and the client is
 * enabled, a flush. Saved logs, cache and profile id are restored when the first context attaches.
 * updateProfile runs a flush on an IO coroutine and reports through the callback from there, while
 * reloadProfile fetches the profile on its own and stores the answer in the cache and profile id.
 */
package com.elrifen.impl

import android.app.Activity
import android.content.Context
import com.elrifen.Callback
import com.elrifen.ElriFenClient
import com.elrifen.Error
import com.elrifen.impl.configuration.ElriFenConfiguration
import com.elrifen.impl.configuration.Logger
import com.elrifen.impl.connection.Connector
import com.elrifen.impl.connection.ConnectorCommands
import com.elrifen.impl.connection.ResponseHandler
import com.elrifen.impl.tasks.FlushCommitLogTask
import com.elrifen.impl.tasks.LocalPersistenceTask
import com.elrifen.plugin.events.ElriFenEventManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The client. Changes go to the commit log and the local cache at once; they are sent to the
 * tenant host in batches once [initialize] gave a configuration, and kept on the device meanwhile.
 */
class ElriFenClientImpl private constructor() : ElriFenClient {

    /**
     * value is the wire name used in createEvent commands; the constant name is what the commit
     * log saves and reads back with valueOf.
     */
    enum class EventType(val value: String) { VIEW("VIEW"), CLICK("CLICK"), CONVERSION("CONVERSION") }

    private val log = Logger.getInstance("BC_CLIENT")
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so later flushes and
     * reloads still run; all of them run on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * New changes land in commitLog; requestLog is the log a flush merges into and sends, and each
     * is saved under its own preferences name.
     */
    private val commitLog = CommitLogImpl()
    private val requestLog = CommitLogImpl()
    private val cache = CacheImpl()
    private val profileIdManager = ProfileIdManager()
    private val connector = Connector()
    private val flushTask = FlushCommitLogTask()
    private val persistenceTask = LocalPersistenceTask()
    private var context: Context? = null
    private var configuration: ElriFenConfiguration? = null
    /**
     * Cleared by disableClient and set again by initialize; while false, canSendRequests is false
     * and page views fail with NotEnabled.
     */
    private var enabled = true

    override var screenName: String? = null
        private set

    override val eventManager: ElriFenEventManager
        get() = ElriFenEventManager.getInstance(this)

    val profileId: String?
        get() = profileIdManager.profileId

    val domainGroup: String?
        get() = configuration?.domainGroup

    fun initialize(context: Context, configuration: ElriFenConfiguration) {
        // attach does nothing after the first context, so a later initialize only replaces the
        // configuration and re-enables the client.
        attach(context)
        this.configuration = configuration
        enabled = true
    }

    private fun attach(context: Context) {
        // Only the first context counts, and later calls, one per page view among them, return
        // here, so persisted state is loaded once and never read back over in-memory changes.
        if (this.context != null) return
        // The application context is kept rather than the one passed in, so an Activity from
        // createPageViewEvent is not held.
        val app = context.applicationContext
        this.context = app
        profileIdManager.attach(app)
        commitLog.load(app, "bc_commitlog_v2")
        requestLog.load(app, "bc_requestlog_v2")
        cache.load(app, "bc_cache")
    }

    /**
     * Needs both the enabled flag and a non-empty host: no configuration, or one with an empty
     * host name, gives false.
     */
    fun canSendRequests(): Boolean = enabled && configuration?.getHostName()?.isNotEmpty() == true

    fun disableClient() {
        enabled = false
    }

    /** Fetches the profile again, e.g. after the server switched the profile id. */
    fun reloadProfile() {
        val config = configuration ?: return
        scope.launch {
            try {
                val command = ConnectorCommands.getProfileCommand()
                // A single getProfile command is sent, and its answer is looked up by that
                // command's id.
                val responses = connector.execute(config.getAppID(), config.getHostName(), listOf(command), domainGroup, profileId)
                responses.getById(command.id)?.let {
                    // Writes the returned properties into the cache and stores the returned
                    // profile id.
                    ResponseHandler.handleGetProfileResponse(it, connector, config.getHostName(), profileIdManager, cache)
                }
            } catch (e: Exception) {
                log.error("Unable to reload profile.", e)
            }
        }
    }

    private fun changed() {
        // Before any context is attached nothing is persisted or scheduled; the changes stay only
        // in the in-memory commit log.
        val ctx = context ?: return
        persistenceTask.schedulePersistenceUpdate(scope, ctx, commitLog, requestLog, cache)
        val config = configuration
        if (config != null && canSendRequests()) {
            // A flush is scheduled only when requests can be sent; until then the changes wait in
            // the saved commit log.
            flushTask.scheduleCommitLogFlush(this, scope, connector, requestLog, commitLog, config, profileIdManager, cache)
        }
    }

    override fun createPageViewEvent(screenName: String, activity: Activity, properties: Map<String, Any>, callback: Callback) {
        if (!enabled) {
            callback.onError(Error.NotEnabled)
            return
        }
        attach(activity)
        this.screenName = screenName
        // With map plus the right side wins, so a "screenName" entry in properties replaces the
        // screen name argument in the event.
        commitLog.addTimelineEvent("PAGEVIEW", mapOf<String, Any?>("screenName" to screenName) + properties)
        changed()
        // Success is reported once the event is queued, before anything is sent.
        callback.onSuccess()
    }

    override fun createViewEvent(interactionId: String) {
        // Views are counted per interaction: two views of i1 before a flush become one entry with
        // VIEW=2.
        commitLog.addEvent(EventType.VIEW, interactionId)
        changed()
    }

    override fun getProfileValues(property: String): List<String> = cache.get(property)

    override fun setProfileValue(property: String, value: String, callback: Callback) {
        if (property.isEmpty()) {
            callback.onError(Error.InvalidParameters("Empty property id"))
            return
        }
        // The cache is written first, so getProfileValues returns the new single value right away.
        cache.set(property, listOf(value))
        commitLog.addProperty(CommitLogImpl.OperationType.SET, property, listOf(value))
        changed()
        callback.onSuccess()
    }

    override fun updateProfile(callback: Callback) {
        val config = configuration
        if (config == null || !canSendRequests()) {
            callback.onError(Error.NotEnabled)
            return
        }
        scope.launch {
            try {
                // The callback runs on the coroutine's IO thread, not on the caller's thread; any
                // exception from the flush becomes InternalError.
                flushTask.flush(this@ElriFenClientImpl, connector, requestLog, commitLog, config, profileIdManager, cache)
                callback.onSuccess()
            } catch (e: Exception) {
                callback.onError(Error.InternalError(e.message ?: e.toString()))
            }
        }
    }

    override fun clearProfileId(callback: Callback) {
        // The profile id and cached values are cleared, but pending commit log entries are kept
        // and saved again by changed().
        profileIdManager.clear()
        cache.clear()
        changed()
        callback.onSuccess()
    }

    override fun setPrivacyLegislation(legislation: String) {
        cache.set(PRIVACY_LEGISLATION, listOf(legislation))
        commitLog.addProperty(CommitLogImpl.OperationType.SET, PRIVACY_LEGISLATION, listOf(legislation))
        changed()
    }

    override fun addConsentedObjective(objective: String) = moveObjective(objective, CONSENTED, REFUSED)

    override fun addRefusedObjective(objective: String) = moveObjective(objective, REFUSED, CONSENTED)

    /**
     * Locked so that another call cannot interleave between reading and rewriting the two lists.
     */
    @Synchronized
    private fun moveObjective(objective: String, to: String, from: String) {
        // Example: consented [a, b] and refused [] with addRefusedObjective(a) give consented [b]
        // and refused [a].
        cache.set(from, cache.get(from) - objective)
        cache.add(to, listOf(objective))
        // Both whole lists are recorded as SET operations, not as a single added or removed item.
        commitLog.addProperty(CommitLogImpl.OperationType.SET, from, cache.get(from))
        commitLog.addProperty(CommitLogImpl.OperationType.SET, to, cache.get(to))
        changed()
    }

    companion object {
        const val PRIVACY_LEGISLATION = "privacy_legislation"
        const val CONSENTED = "consented_objectives"
        const val REFUSED = "refused_objectives"

        /**
         * lazy is synchronized by default, so there is one client per process.
         */
        @JvmStatic
        val instance: ElriFenClientImpl by lazy { ElriFenClientImpl() }
    }
}
