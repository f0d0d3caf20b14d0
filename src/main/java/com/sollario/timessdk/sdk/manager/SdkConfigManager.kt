/*
 * Config manager whose editionStateInstance getter builds a new SdkEditionState on every read.
 */
package com.sollario.timessdk.sdk.manager

import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.config.EditionState
import com.sollario.reader_sdk.component.config.PSConfigManager

open class SdkConfigManager(readerManager: IReaderManager?) : PSConfigManager(readerManager) {
    override val editionStateInstance: EditionState
        get() = SdkEditionState()
}
