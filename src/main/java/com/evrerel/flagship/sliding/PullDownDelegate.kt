/*
 * Lets the user drag a screen's root view down and dismiss the activity by pulling past a third of
 * the screen height. install must run first: it stores the root, the host (which must also be an
 * Activity) and the display size, and sets a black status bar and a window scrim.
 * dispatchTouchEvent then records the down point and starts sliding on a mostly vertical drag the
 * host allows. It moves the root with the finger, and on release either animates out and finishes
 * or snaps back.
 */
package com.evrerel.flagship.sliding

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View

public class PullDownDelegate {

    /**
     * In pixels: a drag counts only if it moves more than this downward while staying within this
     * sideways.
     */
    private val GESTURE_THRESHOLD = 10

    private lateinit var root: View
    private lateinit var activity: PullDownActivity
    private lateinit var windowScrim: ColorDrawable
    private lateinit var screenSize: Point
    private var isSliding = false

    private var startX = 0f
    private var startY = 0f
    public fun install(activity: PullDownActivity, root: View) {
        val hostActivity = activity as Activity
        this.root = root
        this.activity = activity

        val screenSize = Point()
        hostActivity.windowManager.defaultDisplay.getSize(screenSize)
        this.screenSize = screenSize

        setStatusBarColor(Color.BLACK);
        // The scrim starts fully transparent; updateScrim later sets its alpha from the root's
        // offset.
        windowScrim = ColorDrawable(Color.argb(0xE0, 0, 0, 0));
        windowScrim.alpha = 0;
        hostActivity.window.setBackgroundDrawable(windowScrim); // its alpha is driven by updateScrim()
    }

    private fun setStatusBarColor(color: Int) {
        val hostActivity = activity as Activity
        hostActivity.window.statusBarColor = color
    }

    public fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        var handled = false
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                if ((shouldHandle(startX, startY, ev) && activity.canSlideDown()) || isSliding) {
                    // We update the sliding status only when we are sure we
                    // want to handle the event.
                    if (!isSliding) {
                        isSliding = true
                        activity.onSlidingStarted()
                        // The first sliding move is turned into a cancel and reported as
                        // unhandled; later moves return true.
                        ev.action = MotionEvent.ACTION_CANCEL
                    } else {
                        handled = true
                    }
                    // Upward motion is clamped so the root never rises above its resting place.
                    val windowDeltaY = maxOf(0f, ev.y - startY)
                    root.y = windowDeltaY
                    updateScrim()
                    return handled
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isSliding) {
                    isSliding = false
                    activity.onSlidingFinished()
                    // Not clamped: a release above the start gives a negative delta, which never
                    // closes.
                    val windowDeltaY = ev.y - startY
                    if (shouldClose(windowDeltaY)) {
                        closeDownAndDismiss()
                    } else {
                        root.y = 0f
                    }
                    handled = true
                }
                startX = 0f
                startY = 0f
            }
        }
        return handled
    }

    private fun shouldHandle(startX: Float, startY: Float, ev: MotionEvent): Boolean {
        val windowDeltaX = (startX - ev.x).abs()
        if (windowDeltaX > GESTURE_THRESHOLD) return false
        val windowDeltaY = ev.y - startY
        return windowDeltaY > GESTURE_THRESHOLD
    }

    private fun updateScrim() {
        val y = root.y
        // Alpha falls linearly with the offset: on a 1920-pixel screen, y 480 gives 63.75,
        // truncated to 63, so alpha 192; y 0 gives 255.
        val windowDeltaY = (y / screenSize.y) * 255f
        windowScrim.alpha = 255 - windowDeltaY.toInt()
    }

    private fun shouldClose(deltaY: Float): Boolean {
        // Integer division: a 1920-pixel screen closes beyond 640 pixels.
        return deltaY > screenSize.y / 3
    }

    private fun closeDownAndDismiss() {
        setStatusBarColor(Color.TRANSPARENT) // transparent status bar
        val y = root.y
        // Slides the root from its offset to the bottom edge in 100 ms, refreshing the scrim each
        // frame; at the end it pins the offset at screen height and finishes the host.
        val animation = ObjectAnimator.ofFloat(root, "y", y, screenSize.y.toFloat())
        animation.duration = 100L
        animation.addUpdateListener { updateScrim() }
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                root.y = screenSize.y.toFloat()
                updateScrim()
                (activity as Activity).finish()
            }

            override fun onAnimationCancel(animation: Animator) {
                updateScrim()
            }
        })
        animation.start()
    }

    private fun Float.abs(): Float = if (this >= 0f) this else -this
}
