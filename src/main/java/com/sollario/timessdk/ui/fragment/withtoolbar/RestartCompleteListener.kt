/*
 * Finishes a restart request for EditionsWithToolbarFragment by hiding its working indicator and
 * then restarting the app through ReaderManager. When the device is offline, a non-cancelable
 * dialog is shown first. Its OK button still restarts the app, while Cancel leaves the app
 * running. A failed request only hides the indicator.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils

internal class RestartCompleteListener(
    private val fragment: EditionsWithToolbarFragment,
    private val nonNullContext: Context
) : Listeners.CompleteFailedListener {
    override fun complete() {
        try {
            fragment.dismissWorking()
            if (NetworkUtils.isConnected(fragment.context)) {
                // The cast throws if the fragment has no activity; the outer catch reports that.
                ReaderManager.restartApp(fragment.activity as Activity)
            } else {
                val dialog = AlertDialog.Builder(nonNullContext)
                    .setTitle(R.string.restartOffline_title)
                    .setMessage(R.string.restartOffline_desc)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        try {
                            // This runs later, on the button press, so a fragment that has
                            // detached by then is reported by this inner catch instead of the
                            // outer one.
                            ReaderManager.restartApp(fragment.activity as Activity)
                        } catch (e: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    this::class.java.simpleName,
                                    e
                                )
                            )
                        }
                    }.setNegativeButton(android.R.string.cancel, null)
                    .create()
                dialog.show()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    override fun failed() {
        fragment.dismissWorking()
    }
}
