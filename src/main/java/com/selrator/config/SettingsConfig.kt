/*
 * Root of the settings tree; topSettings returns the top-level list as is, without flattening
 * nested children.
 */
package com.selrator.config

import com.google.gson.annotations.SerializedName
import com.evrerel.android.commons.config.BaseConfig
import java.io.Serializable

class SettingsConfig(@field:SerializedName("children") val settings: List<Setting>) : BaseConfig(), Serializable {
    val topSettings: List<Setting>
        get() = settings
}
