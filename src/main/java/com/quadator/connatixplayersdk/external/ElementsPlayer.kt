/*
 * Wraps a web view that loads a generated player page and turns calls from the page into typed
 * events for the listener. setConfig builds the page from a tag for the player script and a render
 * tag carrying the config JSON, loads it, and gives the listener the same HTML. Page calls are
 * matched to an EventType and reach the listener on the main thread only if that type was
 * registered first. While attached, the view also reports network gains and losses.
 */
package com.quadator.connatixplayersdk.external

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import com.quadator.connatixplayersdk.internal.managers.HTMLFactory
import com.quadator.connatixplayersdk.internal.managers.TagType
import com.quadator.connatixplayersdk.internal.models.HTMLStruct
import com.quadator.connatixplayersdk.internal.models.Mode
import java.util.Collections

/**
 * Elements player view: a web view page that loads the player script and renders the player
 * from the config; page events come back through the androidSDKInterface bridge.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class ElementsPlayer(context: Context, private val listener: ConnatixPlayerListener) : FrameLayout(context) {

    private val webView = WebView(context)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Synchronized because bridge calls arrive on a web view worker thread while listenFor runs
     * from app code; starts empty, so no event is forwarded before a listen call.
     */
    private val listenedEvents: MutableSet<EventType> = Collections.synchronizedSet(mutableSetOf<EventType>())
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        // The page calls this global by name; changing it silently stops all event delivery.
        webView.addJavascriptInterface(Bridge(), "androidSDKInterface")
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setConfig(config: ElementsConfig) {
        val playerType = PlayerType.ELEMENTS
        // A null scriptUrl falls back to DEFAULT_SCRIPT_URL.
        val html = HTMLFactory.getHTMLCode(
            HTMLStruct(
                Mode.scriptInBody,
                HTMLFactory.formHTMLTag(
                    TagType.playerScriptTag, "", config.scriptUrl ?: DEFAULT_SCRIPT_URL, playerType
                ),
                "",
                HTMLFactory.formHTMLTag(TagType.renderScriptTag, "", config.toJson().toString(), playerType)
            )
        )
        // An empty storeUrl becomes a null base URL rather than an empty one.
        webView.loadDataWithBaseURL(config.appSettings.storeUrl.ifEmpty { null }, html, "text/html", "UTF-8", null)
        listener.receivedHTMLString(html)
    }

    fun listenForAllEvents() {
        // Both listen calls only add, so a type cannot be unregistered once added.
        listenedEvents.addAll(EventType.values())
    }

    fun listenFor(events: List<EventType>) {
        listenedEvents.addAll(events)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Network callbacks run off the main thread, so listener calls are posted to it.
                mainHandler.post { listener.onConnectionChange(true) }
            }

            override fun onLost(network: Network) {
                mainHandler.post { listener.onConnectionChange(false) }
            }
        }
        cm.registerDefaultNetworkCallback(callback)
        networkCallback = callback
    }

    override fun onDetachedFromWindow() {
        networkCallback?.let {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.unregisterNetworkCallback(it)
        }
        // Cleared so a second detach does not unregister again; the next attach registers a fresh
        // callback.
        networkCallback = null
        super.onDetachedFromWindow()
    }

    private fun dispatch(type: EventType?, payload: String?) {
        if (type != null && type in listenedEvents) {
            mainHandler.post { listener.receivedConnatixEvent(PlayerEvent(type, payload)) }
        }
    }

    private inner class Bridge {
        /**
         * All names, the IMA ones included, are looked up in EventType; "videoPaused", for
         * example, becomes VIDEO_PAUSED, and a name with no matching value is dropped.
         */
        @JavascriptInterface
        fun getPlayerEvent(type: String, data: String?) = dispatch(EventType.fromValue(type), data)

        @JavascriptInterface
        fun playerIsRendered(type: String) = dispatch(EventType.fromValue(type), null)

        @JavascriptInterface
        fun getIMAPlayerEvent(type: String, data: String?) = dispatch(EventType.fromValue(type), data)
    }

    companion object {
        const val DEFAULT_SCRIPT_URL = "https://cd.connatix.com/connatix.player.js"
    }
}
