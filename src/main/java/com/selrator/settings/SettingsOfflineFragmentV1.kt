/*
 * Older version of the offline screen built on framework preferences: it loads the layout from an
 * XML resource, then adds a persistent switch for each configured site section.
 */
package com.selrator.settings

import android.os.Bundle
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment

import com.selrator.IMainApp
import com.selrator.config.SiteServiceConfig
import com.selrator.maincontroller.R
import com.evrerel.android.commons.config.BaseConfig

class SettingsOfflineFragmentV1 : PreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.settings_offline_preferences)
        // Runs after the XML is loaded, because the sections category comes from that resource.
        prepareOfflineCacheSettingsPreference()
    }

    private fun prepareOfflineCacheSettingsPreference() {
        // A hard cast, so a missing category throws here instead of being skipped.
        val category = findPreference("prefCatOfflineSections") as PreferenceCategory
        val configManager = (activity?.applicationContext as IMainApp).configManager
        // Same choice as the newer fragment: the sections bar config when present, otherwise the
        // site service config.
        val config: BaseConfig? = if (configManager?.sectionsBarConfig != null) {
            configManager?.sectionsBarConfig
        } else {
            configManager?.siteServiceConfig
        }

        (config as SiteServiceConfig).sections.forEach { section ->
            val p = WlSwitchPreferenceV1(category.context, null)
            p.key = section.sectionId
            p.title = section.sectionNavName ?: section.sectionName
            p.isPersistent = true
            // Each switch starts checked before it is added to the category.
            p.isChecked = true
            category.addPreference(p)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): SettingsOfflineFragmentV1 {
            return SettingsOfflineFragmentV1()
        }
    }
}
