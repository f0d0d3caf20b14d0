package com.sollario.psreadersdkcontainer.managers

import android.app.Application
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.config.IConfigManager
import com.sollario.reader_sdk.component.sharing.ISharingManager
import com.sollario.timessdk.sdk.manager.SdkConfigManager

/**
 * Each factory call returns a new instance bound to the given reader manager, which may be null.
 */
open class ContainerSdkReaderManager(application: Application?): ReaderManager(application) {

    // Override the sharing manager to allow for custom sharing, e.g. share link masking
    override fun getNewSharingManager(readerManager: IReaderManager?): ISharingManager {
        return LiveSharingManager(readerManager)
    }

    // Use the SDK's config manager
    override fun getNewConfigManager(readerManager: IReaderManager?): IConfigManager {
        return SdkConfigManager(readerManager)
    }
}
