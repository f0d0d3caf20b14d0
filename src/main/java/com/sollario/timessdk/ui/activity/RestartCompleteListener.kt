/*
 * Runs when a full data-delete restart finishes. It dismisses the working indicator, then resets
 * the reader fragment's contents and restarts the app. When offline, a non-cancelable dialog asks
 * first: OK does the same reset and restart, while Cancel only closes the dialog and leaves the
 * app running.
 */
package com.sollario.timessdk.ui.activity

import androidx.appcompat.app.AlertDialog

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils

internal class RestartCompleteListener(private val activity: TemplateReaderActivity) : Listeners.CompleteFailedListener {

    override fun complete() {
        try {
            activity.dismissWorking()

            // When online, the restart happens at once without asking.
            if (NetworkUtils.isConnected(activity.applicationContext)) {
                val readerFragment = activity.mReaderFragment
                readerFragment?.resetContents()
                activity.restartAppOnAllDataDelete(activity)
            } else {
                // Prompt user
                AlertDialog.Builder(activity)
                        .setTitle(R.string.restartOffline_title)
                        .setMessage(R.string.restartOffline_desc)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok
                        ) { _, _ ->
                            try {
                                // The fragment is read again inside the click handler, so it
                                // reflects the activity's state at the moment OK is pressed.
                                val readerFragment = activity.mReaderFragment
                                readerFragment?.resetContents()
                                activity.restartAppOnAllDataDelete(activity)
                            } catch (e: Throwable) {
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
                            }
                        }.setNegativeButton(android.R.string.cancel, null
                        ).create()
                        .show()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun failed() {
        // On failure nothing is reset or restarted; only the working indicator goes away.
        activity.dismissWorking()
    }
}
