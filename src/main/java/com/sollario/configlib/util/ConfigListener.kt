/*
 * Callbacks for a config request: the ConfigModel, possibly null, or a possibly null
 * ContentException.
 */
package com.sollario.configlib.util

import com.sollario.configlib.model.ConfigModel
import com.sollario.reader_sdk.component.`object`.content.ContentException

interface ConfigListener {
    fun configObtained(configModel: ConfigModel?)
    fun failed(ex: ContentException?)
}
