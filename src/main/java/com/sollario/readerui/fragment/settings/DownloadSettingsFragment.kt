/*
 * Builds the download settings list: two toggle switches, for cellular downloads and automatic
 * downloads, and a plain download-cleanup entry. Each switch starts from getEnabled for its string
 * key and passes the new checked state to its toggle method when flipped. Errors are reported
 * through NewsstandManager.reportError.
 */
package com.sollario.readerui.fragment.settings

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SettingItem
import com.sollario.readerui.fragment.SettingsFragment

open class DownloadSettingsFragment : SettingsFragment() {

    companion object {
        val TAG: String = DownloadSettingsFragment::class.java.simpleName
    }

    override fun getSettingsItems(): List<SettingItem>? {
        // Nullable so the outer catch can return null. The inner catch returns the entries added
        // so far.
        var settingItems: MutableList<SettingItem>? = null

        try {
            settingItems = ArrayList()

            // Both switches use the same pattern: isToggled reads the saved state by key, and
            // togglesSwitchAction forwards isChecked to the matching toggle method.
            try {
                // Switch: Allow Downloads on Cellular
                createSettingItem(
                    R.id.ps_settings_allowDownloadOnCellular,
                    R.drawable.ps_ic_settings_cellular,
                    R.string.ps_settings_allowCellular,
                    isToggled = getEnabled("allowDownloadsOnCellular"),
                    isToggleSwitch = true,
                    togglesSwitchAction = { isChecked ->
                        toggleAllowCellularDownload(
                            isChecked
                        )
                    }
                )?.let {
                    // If createSettingItem returns null, the entry is left out of the list.
                    settingItems.add(it)
                }

                // Switch: Automatically Download Editions
                createSettingItem(
                    R.id.ps_settings_autoDownload,
                    R.drawable.ps_ic_settings_autodownload,
                    R.string.ps_settings_enableAutoDownload,
                    isToggled = getEnabled("allowAutoDownload"),
                    isToggleSwitch = true,
                    togglesSwitchAction = { isChecked ->
                        toggleAllowAutoDownload(
                            isChecked
                        )
                    }
                )?.let {
                    // Added after the cellular switch, so it appears second.
                    settingItems.add(it)
                }

                // Download Cleanup
                createSettingItem(
                    R.id.ps_settings_downloadCleanup,
                    R.drawable.ic_delete_sweep,
                    R.string.ps_settings_downloadCleanup
                )?.let {
                    // No toggle arguments are passed here, so this entry is built as a plain row.
                    settingItems.add(it)
                }

                // Trim items to size and return
                settingItems.trimToSize()
            } catch (t: Throwable) {
                // A failure partway through keeps the entries already added and still returns the
                // list.
                val exception = ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG
                )
                exception.setInternalException(t)
                NewsstandManager.reportError(exception)
            }
        } catch (t: Throwable) {
            val exception = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)

            // Null is returned only when the outer try fails, for example while creating the list.
            return null
        }

        return settingItems
    }

}
