/*
 * Callbacks a screen implements to allow a pull-down drag and learn when it starts and ends.
 */
package com.evrerel.flagship.sliding

public interface PullDownActivity {
    fun onSlidingStarted()
    fun onSlidingFinished()
    fun canSlideDown(): Boolean
}
