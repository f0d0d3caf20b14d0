/*
 * A WebView that, when page snapping is on, reports each horizontal scroll gesture to a listener
 * so the listener can snap to a page. On a down event it records scrollX. On an up event it
 * reports the direction and distance scrolled since then. If the listener returns true, the event
 * is consumed and the WebView's own handling is skipped. Every event is also fed to a scale
 * detector, so a pinch during the gesture is reported with direction 0.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.observablewebview.PSObservableWebView
import kotlin.math.abs

open class SnappingWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PSObservableWebView(context, attrs) {

    private val scaleGestureDetector: ScaleGestureDetector
    protected open var rawX = 0
    open var shouldSnapToPage = false
    protected var isScaleGestureEvent: Boolean = false
    interface TouchListener {
        fun motionDown(event: MotionEvent?)
        fun motionUp(event: MotionEvent?, direction: Int, deltaX: Int): Boolean
    }

    /**
     * Overrides nothing; the detector is used only for its isInProgress state.
     */
    class CustomOnScaleGestureListener : ScaleGestureDetector.SimpleOnScaleGestureListener()

    open var touchListener: TouchListener? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        try{
            event?.let { event ->
                scaleGestureDetector.onTouchEvent(event)
                // Nothing is tracked while snapping is off or the base class blocks touch, though
                // the scale detector still sees each event.
                if (!shouldBlockTouch() && shouldSnapToPage) {
                    // Once a pinch is seen, the flag stays set until the next up event, so one
                    // pinch frame marks the whole gesture.
                    if(!isScaleGestureEvent && scaleGestureDetector.isInProgress)
                        isScaleGestureEvent = true
                    val mX = scrollX

                    if (event.action == MotionEvent.ACTION_DOWN) {
                        rawX = mX
                        touchListener?.motionDown(event)
                    }
                    if (event.action == MotionEvent.ACTION_UP) {
                        // With rawX 100 and scrollX 300 at release, direction is 1 and deltaX is
                        // 200. After a pinch, direction stays 0 but deltaX is still computed.
                        var direction = 0
                        if(isScaleGestureEvent){
                            isScaleGestureEvent = false
                        }else if (mX > rawX) {
                            direction = 1
                        } else if (mX < rawX) {
                            direction = -1
                        }
                        if (touchListener?.motionUp(
                                event = event,
                                direction = direction,
                                deltaX = abs(scrollX - rawX)
                            ) == true
                        ) {
                            // Resets the start position only when the listener consumed the
                            // release.
                            rawX = 0
                            return true
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
        // Reached when the listener did not consume the event or an error was reported, so the
        // WebView scrolls and zooms normally.
        return super.onTouchEvent(event)
    }

    init{
        scaleGestureDetector = ScaleGestureDetector(context, CustomOnScaleGestureListener())
    }
}
