/*
 * Extends the published-edition reader so that, after the base teardown, the activity removes
 * itself as an observer from the reader manager's action manager. Any throwable raised there is
 * reported as a ContentException instead of escaping onDestroy.
 */
package com.sollario.psreadersdkcontainer.activity

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity

open class ContainerPublishedEditionReaderActivity : PublishedEditionReaderActivity() {
    override fun onDestroy() {
        super.onDestroy()
        try {
            ReaderManagerInstance.getInstance().actionManager.removeObserver(this)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}
