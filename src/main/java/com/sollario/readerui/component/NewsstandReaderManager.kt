/*
 * Extends ReaderManager only to supply a NewsstandSharingManager, built around the given reader
 * manager, whenever the base class asks for a new sharing manager.
 */
package com.sollario.readerui.component

import android.app.Application
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.sharing.ISharingManager
import com.sollario.readerui.component.sharing.NewsstandSharingManager

class NewsstandReaderManager(application: Application?) : ReaderManager(application) {
    override fun getNewSharingManager(readerManager: IReaderManager): ISharingManager {
        return NewsstandSharingManager(readerManager)
    }
}
