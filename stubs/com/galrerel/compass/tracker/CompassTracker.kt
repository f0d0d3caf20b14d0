// Stand-in for the Compass analytics SDK's tracker (outside code, not served here): records page
// views and conversions on the device and keeps the user id and visit history in shared preferences.
package com.galrerel.compass.tracker

import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.view.ScrollingView
import androidx.recyclerview.widget.RecyclerView
import com.galrerel.compass.core.model.compass.UserType
import com.galrerel.compass.di.CompassComponent
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Compass tracker: keeps the session, user and page state and records one page view per
 * tracked page with the variables set for it. The user id is kept in shared preferences.
 */
object CompassTracker : CompassTracking {

    private const val TAG = "CompassTracker"
    private const val PREFS = "compass_tracker"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_VISITS = "visits"
    private const val KEY_LAST_VISIT = "last_visit"

    var initialized = false
        private set

    private var accountId: String? = null
    private var tech: Int = 4
    private var hasConsent: Boolean? = null
    private var siteUserId: String? = null
    private var landingPage: String? = null
    private var userType: UserType = UserType.Anonymous
    private val segments = LinkedHashSet<String>()
    private val sessionVars = LinkedHashMap<String, String>()
    private val userVars = LinkedHashMap<String, String>()
    private val pageVars = LinkedHashMap<String, String>()
    private val pageMetrics = LinkedHashMap<String, Int>()
    private var currentPage: Map<String, Any?>? = null
    private val executor = Executors.newSingleThreadExecutor()
    private var previousVisit = 0L

    /** Page views and conversions recorded so far, oldest first. */
    val events = mutableListOf<Map<String, Any?>>()

    fun initialize(accountId: String, tech: Int) {
        this.accountId = accountId
        this.tech = tech
        initialized = true
        val prefs = prefs()
        val now = System.currentTimeMillis()
        previousVisit = prefs.getLong(KEY_LAST_VISIT, now)
        prefs.edit()
            .putInt(KEY_VISITS, prefs.getInt(KEY_VISITS, 0) + 1)
            .putLong(KEY_LAST_VISIT, now)
            .apply()
    }

    private fun prefs() = CompassComponent.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @Synchronized
    private fun record(type: String, url: String, rs: String?, extra: Map<String, Any?> = emptyMap()) {
        if (!initialized) throw IllegalStateException("CompassTracking.initialize must be called first")
        val event = LinkedHashMap<String, Any?>()
        event["type"] = type
        event["account"] = accountId
        event["tech"] = tech
        event["url"] = url
        event["rs"] = rs
        event["user"] = userId
        event["siteUser"] = siteUserId
        event["userType"] = userType.id
        event["consent"] = hasConsent
        event["landing"] = landingPage
        event["segments"] = segments.toList()
        event["sessionVars"] = LinkedHashMap(sessionVars)
        event["userVars"] = LinkedHashMap(userVars)
        event["time"] = System.currentTimeMillis()
        event.putAll(extra)
        // Events stay in this in-memory list and go only to the log. The public tracker sends page
        // views and conversions to its analytics service instead.
        events.add(event)
        Log.d(TAG, "$type $url")
    }

    @Synchronized
    private fun newPage(url: String, rs: String?, scrollView: Any?) {
        pageVars.clear()
        pageMetrics.clear()
        // Only the scroll view's class name is kept, and no scroll listener is attached. The
        // public tracker uses the view it is given to measure how far the reader scrolls.
        record("pageview", url, rs, mapOf("scrollView" to scrollView?.javaClass?.simpleName))
        currentPage = events.last()
    }

    override fun setUserSegments(segments: List<String>) {
        synchronized(this) { this.segments.clear(); this.segments.addAll(segments) }
    }

    @Deprecated("Use trackNewPage(url) method", replaceWith = ReplaceWith("trackNewPage(url)"))
    override fun startPageView(url: String) = newPage(url, null, null)

    @Deprecated("Use trackNewPage(url, scrollView) method", replaceWith = ReplaceWith("trackNewPage(url, scrollView)"))
    override fun <T> startPageView(url: String, scrollView: T?) where T : FrameLayout?, T : ScrollingView? =
        newPage(url, null, scrollView)

    @Deprecated("Use trackNewPage(url, scrollView) method", replaceWith = ReplaceWith("trackNewPage(url, scrollView)"))
    override fun startPageView(url: String, scrollView: ScrollView?) = newPage(url, null, scrollView)

    @Deprecated("Use trackNewPage(url, scrollView) method", replaceWith = ReplaceWith("trackNewPage(url, scrollView)"))
    override fun startPageView(url: String, scrollView: RecyclerView?) = newPage(url, null, scrollView)

    override fun trackScreen(screen: String, rs: String?) = newPage(screen, rs, null)

    override fun trackNewPage(url: String, rs: String?) = newPage(url, rs, null)

    override fun trackScreen(screen: String, scrollView: ScrollView?, rs: String?) = newPage(screen, rs, scrollView)

    override fun trackScreen(screen: String, scrollView: RecyclerView?, rs: String?) = newPage(screen, rs, scrollView)

    override fun <T> trackScreen(screen: String, scrollView: T?, rs: String?) where T : FrameLayout?, T : ScrollingView? =
        newPage(screen, rs, scrollView)

    override fun trackNewPage(url: String, scrollView: ScrollView?, rs: String?) = newPage(url, rs, scrollView)

    override fun trackNewPage(url: String, scrollView: RecyclerView?, rs: String?) = newPage(url, rs, scrollView)

    override fun <T> trackNewPage(url: String, scrollView: T?, rs: String?) where T : FrameLayout?, T : ScrollingView? =
        newPage(url, rs, scrollView)

    override fun addUserSegment(name: String) {
        synchronized(this) { segments.add(name) }
    }

    override fun removeUserSegment(name: String) {
        synchronized(this) { segments.remove(name) }
    }

    override fun clearUserSegments() {
        synchronized(this) { segments.clear() }
    }

    override fun setSessionVar(name: String, value: String) {
        synchronized(this) { sessionVars[name] = value }
    }

    override fun setUserVar(name: String, value: String) {
        synchronized(this) { userVars[name] = value }
    }

    override fun setPageVar(name: String, value: String) {
        synchronized(this) { pageVars[name] = value }
    }

    override fun setPageMetric(name: String, value: Int) {
        synchronized(this) { pageMetrics[name] = value }
    }

    override fun setUserType(userType: UserType) {
        this.userType = userType
    }

    @Synchronized
    override fun trackConversion(conversion: String) {
        record("conversion", currentPage?.get("url") as? String ?: "", null, mapOf("conversion" to conversion))
    }

    @Deprecated("Use setSiteUserId(userID) method", replaceWith = ReplaceWith("setSiteUserId(userId)"))
    override fun setUserId(userId: String) = setSiteUserId(userId)

    override fun setSiteUserId(userId: String) {
        siteUserId = userId
    }

    override val userId: String
        get() {
            val prefs = prefs()
            return prefs.getString(KEY_USER_ID, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY_USER_ID, it).apply()
            }
        }

    override fun setUserConsent(hasConsent: Boolean) {
        this.hasConsent = hasConsent
    }

    override fun setLandingPage(landingPage: String) {
        this.landingPage = landingPage
    }

    /** Recency and frequency: visit count and days since the previous visit, as "visits:days". */
    override val RFV: String?
        get() {
            if (!initialized) return null
            val prefs = prefs()
            val days = (System.currentTimeMillis() - previousVisit) / 86_400_000L
            return "${prefs.getInt(KEY_VISITS, 0)}:$days"
        }

    override fun getRFV(onResult: (String?) -> Unit) {
        executor.execute { onResult(RFV) }
    }

    @Synchronized
    override fun stopTracking() {
        currentPage = null
        pageVars.clear()
        pageMetrics.clear()
    }
}
