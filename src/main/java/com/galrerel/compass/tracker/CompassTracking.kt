package com.galrerel.compass.tracker

import android.content.Context
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.view.ScrollingView
import androidx.recyclerview.widget.RecyclerView
import com.galrerel.compass.core.model.compass.UserType
import com.galrerel.compass.core.model.compass.androidCorePageTypes
import com.galrerel.compass.di.CompassComponent

/**
 * Entry point to track the screens
 */
interface CompassTracking {

    companion object {
        /**
         * Instance of {@CompassTracker} object. It is supposed to
         * be used only after initialize method was called.
         */
        val instance: CompassTracking
            get() = CompassTracker

        /**
         * Initializes {@CompassTracker} object
         *
         * @param context A reference to context for application
         * @param accountId An identifier of the analytics project
         * @param tech A page technology value
         */
        @Throws(InterruptedException::class)
        fun initialize(context: Context, accountId: String, tech: Int = 4) {
            // Values up to 100 are reserved for the Android core page types
            require(
                tech > 100 ||
                    androidCorePageTypes.contains(tech)
            ) { "Page technology value should be greater than 100" }
            // Only the application context is stored, so the component never holds an Activity or
            // other short-lived context passed in by the caller. This assignment runs on every
            // call, including calls after the tracker is initialized. A later call therefore
            // replaces the stored context but leaves accountId and tech as they were. It also runs
            // before CompassTracker.initialize, so anything that reads CompassComponent.context
            // during initialization already sees the new value.
            CompassComponent.context = context.applicationContext
            // This guard makes every call after the first one a no-op for accountId and tech, so
            // the values from the first successful initialization win. Removing it would pass new
            // values to CompassTracker.initialize on every call.
            if (!CompassTracker.initialized) {
                // This line is reached only while CompassTracker reports it is not initialized,
                // and it gets the tech value that already passed the range check above.
                CompassTracker.initialize(accountId, tech)
            }
        }

        /**
         * This property is internal, so only this module can query the state. It reads
         * CompassTracker on every access instead of caching a value, so it reflects the current
         * state at the time of the read.
         */
        internal val initialized: Boolean
            get() = CompassTracker.initialized
    }

    /**
     * Defines the list of user segments.
     *
     * @param segments : List containing the matching segments
     */
    fun setUserSegments(segments: List<String>)

    /**
     * Start tracking a page on Compass with the given URL.
     * Compass will create new page view in the current session.
     *
     * @param url An url of the viewed screen
     */
    @Deprecated("Use trackNewPage(url) method", ReplaceWith("trackNewPage(url)"))
    @Throws(InterruptedException::class)
    fun startPageView(url: String)

    /**
     * Start tracking a page on Compass with the given URL.
     * Compass will create new page view in the current session.
     * Start tracking user scroll for specific scroll view.
     *
     * @param url An url of the viewed screen
     * @param scrollView A view for tracking scroll, e.g.
     * {@androidx.core.widget.NestedScrollView}
     */
    @Deprecated("Use trackNewPage(url, scrollView) method", ReplaceWith("trackNewPage(url, scrollView)"))
    @Throws(InterruptedException::class)
    fun <T> startPageView(url: String, scrollView: T?) where T : FrameLayout?, T : ScrollingView?

    /**
     * Start tracking a page on Compass with the given URL.
     * Compass will create new page view in the current session.
     * Start tracking user scroll for specific scroll view.
     *
     * @param url An url of the viewed screen
     * @param scrollView A view for tracking scroll
     */
    @Deprecated("Use trackNewPage(url, scrollView) method", ReplaceWith("trackNewPage(url, scrollView)"))
    @Throws(InterruptedException::class)
    fun startPageView(url: String, scrollView: ScrollView?)

    /**
     * Start tracking a page on Compass with the given URL.
     * Compass will create new page view in the current session.
     * Start tracking user scroll for specific scroll view.
     *
     * @param url An url of the viewed screen
     * @param scrollView A view for tracking scroll, e.g. RecyclerView
     */
    @Deprecated("Use trackNewPage(url, scrollView) method", ReplaceWith("trackNewPage(url, scrollView)"))
    @Throws(InterruptedException::class)
    fun startPageView(url: String, scrollView: RecyclerView?)

    /**
     * Start tracking a page on Compass with the given URL.
     * Compass will create new page view in the current session.
     *
     * @param screen An url of the viewed screen
     * @param rs The report suit identifier
     */
    @Throws(InterruptedException::class)
    fun trackScreen(screen: String, rs: String? = null)

    /**
     * Start tracking a page on Compass with the given URL.
     * Compass will create new page view in the current session.
     *
     * @param url An url of the viewed screen
     * @param rs The report suit identifier
     */
    @Throws(InterruptedException::class)
    fun trackNewPage(url: String, rs: String? = null)

    /**
     * Start tracking a page on Compass with the given URL.
     * Compass will create new page view in the current session.
     * Start scroll and read tracking for the given scrollView
     *
     * @param screen A url of the viewed screen
     * @param scrollView A view for tracking scroll
     * @param rs The report suit identifier
     */
    @Throws(InterruptedException::class)
    fun trackScreen(screen: String, scrollView: ScrollView?, rs: String? = null)

    /**
     * Start tracking a page on Compass with the given URL.
     * Compass will create new page view in the current session.
     * Start scroll and read tracking for the given scrollView
     *
     * @param screen A url of the viewed screen
     * @param scrollView A view for tracking scroll, e.g. RecyclerView
     * @param rs The report suit identifier
     */
    @Throws(InterruptedException::class)
    fun trackScreen(
        screen: String,
        scrollView: RecyclerView?,
        rs: String? = null
    )

    /**
     * Start tracking a page on Compass with the given URL.
     * Compass will create new page view in the current session.
     * Start scroll and read tracking for the given scrollView
     *
     * @param screen A url of the viewed screen
     * @param scrollView A view for tracking scroll, e.g. NestedScrollView
     * @param rs The report suit identifier
     */
    @Throws(InterruptedException::class)
    fun <T> trackScreen(screen: String, scrollView: T?, rs: String? = null) where T : FrameLayout?, T : ScrollingView?

    /**
     * Start tracking a page on Compass with the given URL.
     * Compass will create new page view in the current session.
     * Start scroll and read tracking for the given scrollView
     *
     * @param url An url of the viewed screen
     * @param scrollView A view for tracking scroll
     * @param rs The report suit identifier
     */
    @Throws(InterruptedException::class)
    fun trackNewPage(url: String, scrollView: ScrollView?, rs: String? = null)

    /**
     * Start tracking a page on Compass with the given URL.
     * Compass will create new page view in the current session.
     * Start scroll and read tracking for the given scrollView
     *
     * @param url An url of the viewed screen
     * @param scrollView A view for tracking scroll, e.g. RecyclerView
     * @param rs The report suit identifier
     */
    @Throws(InterruptedException::class)
    fun trackNewPage(url: String, scrollView: RecyclerView?, rs: String? = null)

    /**
     * Start tracking a page on Compass with the given URL.
     * Compass will create new page view in the current session.
     * Start scroll and read tracking for the given scrollView
     *
     * @param url An url of the viewed screen
     * @param scrollView A view for tracking scroll, e.g.
     * {@androidx.core.widget.NestedScrollView}
     * @param rs The report suit identifier
     */
    @Throws(InterruptedException::class)
    fun <T> trackNewPage(url: String, scrollView: T?, rs: String? = null) where T : FrameLayout?, T : ScrollingView?

    /**
     * Adds a user media segment.
     *
     * @param name segment name.
     */
    fun addUserSegment(name: String)

    /**
     * Removes the given user media segment.
     *
     * @param name segment name.
     */
    fun removeUserSegment(name: String)

    /**
     * Removes all existing User Media segments stored.
     */
    fun clearUserSegments()

    /**
     * Defines custom variables for a specific session even across different page events.
     *
     * @param name : string name for the custom var.
     * @param value : string value for the custom var.
     */
    fun setSessionVar(name: String, value: String)

    /**
     * Defines custom variables for the user.
     *
     * @param name : string name for the custom var.
     * @param value : string value for the custom var.
     */
    fun setUserVar(name: String, value: String)

    /**
     * Defines the custom variables specific to a page view.
     *
     * @param name : string name for the custom var.
     * @param value : string value for the custom var.
     */
    fun setPageVar(name: String, value: String)

    /**
     * Defines custom metrics specific to a page view event.
     *
     * @param name : metric name.
     * @param value : metric value.
     */
    fun setPageMetric(name: String, value: Int)

    /**
     * Defines user type to be set with a page view event.
     *
     * @param userType : [UserType]
     */
    fun setUserType(userType: UserType)

    /**
     * Defines a conversion event.
     *
     * @param conversion : title of the conversion event.
     */
    fun trackConversion(conversion: String)

    /**
     * Defines a unique identifier used to associate the user session data with the provided id.
     *
     * @param userId : represent site users' id.
     */
    @Deprecated("Use setSiteUserId(userID) method", ReplaceWith("setSiteUserId(userId)"))
    fun setUserId(userId: String)

    /**
     * Defines a unique identifier used to associate the user session data with the provided id.
     *
     * @param userId : represent site users' id.
     */
    fun setSiteUserId(userId: String)

    /**
     * Return user id string.
     */
    val userId: String
    /**
     * Defines the user consent towards data tracking.
     *
     * @param hasConsent being the user consent towards data tracking.
     */
    fun setUserConsent(hasConsent: Boolean)

    /**
     * Defines the landing page.
     *
     * @param landingPage mandatory property, defines the landing screen url.
     */
    fun setLandingPage(landingPage: String)

    /**
     * return Recency and Frequency value.
     */
    val RFV: String?

    /**
     * return Recency and Frequency value by Async.
     * @param onResult
     */
    fun getRFV(onResult: (String?) -> Unit)

    /**
     * Stops tracking.
     */
    fun stopTracking()
}
