/*
 * Shows a settings list with two cache-deletion entries and routes taps on them. getSettingsItems
 * builds the list. handleSettingClick reads the row position from the tapped view's tag, looks up
 * that item in the adapter and picks the soft or hard delete handler by the item's id. Each
 * handler opens a confirmation prompt through promptUser. Errors are caught and passed to
 * NewsstandManager.reportError.
 */
package com.sollario.readerui.fragment.settings

import android.view.View

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SettingItem
import com.sollario.readerui.fragment.SettingsFragment

open class CacheSettingsFragment : SettingsFragment() {

    companion object {
        val TAG: String = CacheSettingsFragment::class.java.simpleName
    }

    override fun getSettingsItems(): List<SettingItem>? {
        // Nullable so that the outer catch can return null. The inner catch instead returns
        // whatever items were added before the failure.
        var settingItems: MutableList<SettingItem>? = null

        try {
            settingItems = ArrayList()

            try {
                // Soft Delete Cache
                createSettingItem(
                    R.id.ps_settings_softDeleteCache,
                    R.drawable.ps_ic_downloads_delete,
                    R.string.ps_settings_softDeleteCache
                )?.let {
                    settingItems.add(it)
                }

                // Hard Delete Cache
                createSettingItem(
                    R.id.ps_settings_hardDeleteCache,
                    R.drawable.ps_ic_downloads_delete,
                    R.string.ps_settings_hardDeleteCache
                )?.let {
                    settingItems.add(it)
                }

                // Trim items to size and return
                settingItems.trimToSize()
            } catch (t: Throwable) {
                val exception = ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG
                )
                exception.setInternalException(t)
                NewsstandManager.reportError(exception)
            }
        } catch (t: Throwable) {
            // Reached only if something outside the inner try fails, such as creating the list.
            val exception = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)

            return null
        }

        return settingItems
    }

    override fun handleSettingClick(view: View?) {
        try {
            // The position comes from the view tag stored under tag_metaPosition. A missing tag, a
            // non-Int value or -1 means no row is handled.
            val position = if (view != null) view.getTag(R.id.tag_metaPosition) else null

            if ((position is Int) && (position != -1)) {
                // An out-of-range position throws here and is reported by the catch below. A null
                // adapter or item list yields null and does nothing.
                val settingItem = mAdapter?.items?.get(position)

                if (settingItem != null) {
                    // Ids other than the two delete entries fall through with no action.
                    when (settingItem.mId) {
                        R.id.ps_settings_softDeleteCache -> handleSoftDeleteCache()
                        R.id.ps_settings_hardDeleteCache -> handleHardDeleteCache()
                    }
                }
            }
        } catch (t: Throwable) {
            val exception = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    protected open fun handleSoftDeleteCache() {
        try {
            // Opens a prompt using the soft-delete title and message strings.
            promptUser(
                R.string.ps_settings_softDelete,
                R.string.ps_settings_softDelete_message
            ) {
            }
        } catch (t: Throwable) {
            val exception = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    protected open fun handleHardDeleteCache() {
        try {
            // Same as the soft-delete prompt, but with the hard-delete title and message.
            promptUser(
                R.string.ps_settings_hardDelete_title,
                R.string.ps_settings_hardDelete_message
            ) {
            }
        } catch (t: Throwable) {
            val exception = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

}
