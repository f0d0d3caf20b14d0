/*
 * Picks the fragment for a section by its key. It builds a web fragment when the site
 * configuration marks that section path as a web link, and a native single-section front
 * otherwise. Subclasses can override either the test or the web fragment that gets built.
 */
package com.selrator

import android.content.Context
import com.selrator.config.Section
import com.selrator.config.SiteServiceConfig
import com.selrator.config.toSectionsModel
import com.evrerel.flagship.features.TrendingBarHelper
import com.evrerel.flagship.features.sections.BaseSectionFragment
import com.evrerel.flagship.features.sections.SectionFragmentFactory
import com.evrerel.flagship.features.sections.SingleSectionFrontFragment

open class DefaultSectionFragmentFactory(context: Context) : SectionFragmentFactory {

    /**
     * Holds the application context rather than the one passed in, so the factory keeps no
     * reference to an Activity.
     */
    private val context = context.applicationContext

    override fun createFragment(pos: Int, key: String, name: String): BaseSectionFragment {
        return if (isWebSection(pos,key, name)) {
            createWebSection(key, name)
        } else {
            SingleSectionFrontFragment.create(key, name)
        }
    }

    open fun createWebSection(key: String, name: String): WebSectionFragment {
        return WebSectionFragment().withUrlAndName(key, name)
    }

    open fun isWebSection(pos: Int, key: String, name: String): Boolean {
        // Tries the sections-bar config first, then the site-service config, and answers false if
        // neither is a SiteServiceConfig. The application must implement IMainApp or the cast
        // throws. Every call also saves the full section list to TrendingBarHelper, and a key with
        // no matching sectionPath gives false.
        val config = (context.applicationContext as IMainApp).configManager.sectionsBarConfig as? SiteServiceConfig
                ?: (context.applicationContext as IMainApp).configManager.siteServiceConfig as? SiteServiceConfig
                ?: return false
        TrendingBarHelper.saveSections(config.sections.map { it.toSectionsModel() } )
        val section = config.sections.find { it.sectionPath == key }
        return section?.linkType == Section.Type.WEB
    }


}
