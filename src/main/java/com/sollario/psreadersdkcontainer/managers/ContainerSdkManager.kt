package com.sollario.psreadersdkcontainer.managers

import android.app.Application
import com.sollario.reader_sdk.ReaderManager
import com.sollario.timessdk.sdk.SdkManager

/**
 * Makes the SDK use ContainerSdkReaderManager for sharing and config.
 */
open class ContainerSdkManager: SdkManager() {
    override fun initReaderManager(application: Application): ReaderManager {
        // Override reader manager with the container's own implementation
        return ContainerSdkReaderManager(application)
    }
}
