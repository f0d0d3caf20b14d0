/*
 * Hosts the hierarchical sections menu inside a SectionsActivity and turns item taps into
 * navigation. The tapped item's id is looked up in the section tree from the app config. Crossword
 * and games taps are reported to analytics. The item is then opened either through the activity's
 * openSection, which also records it as recent, or through its openCustomSection. While resumed,
 * the fragment pushes each zipped pair of menu sections and recent sections into the menu view,
 * and onPause drops that subscription.
 */
package com.selrator.mainmenu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrator.IMainApp
import com.selrator.SectionsActivity
import com.selrator.config.Section
import com.selrator.config.SiteServiceConfig
import com.selrator.maincontroller.R
import com.ixtania.android_google_analytics.AnalyticsUtils
import com.evrerel.android.commons.config.BaseConfig
import com.evrerel.view.menu.HierarchyMenuView
import com.evrerel.view.menu.MenuItem
import com.evrerel.view.menu.SectionClickListener
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SectionsMenuFragment : Fragment() {

    /**
     * Id of the saved-items entry, which always opens as a regular section even when no config
     * section matches it.
     */
    val SAVED_SECTION_ID = "saved"
    private lateinit var menu: HierarchyMenuView
    private var subscription: Subscription? = null
    private lateinit var analytics: AnalyticsUtils

    /**
     * Rejects any host other than SectionsActivity before attaching, and the older Activity
     * overload below repeats the same check.
     */
    override fun onAttach(context: Context) {
        if (context !is com.selrator.SectionsActivity) {
            throw IllegalStateException("${com.selrator.SectionsActivity::class} instance is expected")
        }
        super.onAttach(context)
    }

    override fun onAttach(activity: Activity) {
        if (activity !is com.selrator.SectionsActivity) {
            throw IllegalStateException("${com.selrator.SectionsActivity::class} instance is expected")
        }
        super.onAttach(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_sections_menu, container, false)
    }

    /**
     * Analytics and the menu view are assigned here, before onResume runs, so trackSection and the
     * onResume subscriber can rely on them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        analytics = AnalyticsUtils(requireContext())

        menu = view.findViewById(R.id.menu)
        menu.setSectionClickListener(object : SectionClickListener {
            override fun onSectionClick(item: MenuItem, position: Int) {
                val section = findSectionOf(item)
                trackSection(section)
                // Saved is checked first. The games landing id then opens as a custom section
                // whatever its link type. A null or PAGE_BUILDER link type opens as a regular
                // section, and any other link type opens as a custom section. An unsaved item with
                // no matching section does nothing.
                if (item.id == SAVED_SECTION_ID) {
                    openRegularSection(item)
                } else if (section != null) {
                    if (section.sectionId == GamesSectionUtils.GAMES_SECTION_LANDING_ID)
                        openCustomSection(section)
                    else if (section.linkType == null) {
                        openRegularSection(item)
                    } else if (section.linkType == Section.Type.PAGE_BUILDER)
                        openRegularSection(item)
                    else openCustomSection(section)
                }
            }
        })
    }



    /**
     * Only the "Crossword" and games section names are tracked, both under the games category, and
     * any exception is logged so it cannot interrupt tap handling.
     */
    private fun trackSection(section: Section?) {
        try {
            if (section != null) {
                val sectionName = section.sectionName
                if (sectionName != null) {
                    when (sectionName) {
                        "Crossword" ->{
                            analytics.trackSection(GamesSectionUtils.GAMES_SECTION_NAME, "CrosswordTap")
                        }
                        GamesSectionUtils.GAMES_SECTION_NAME ->{
                            analytics.trackSection(GamesSectionUtils.GAMES_SECTION_NAME, "GamesTap")
                        }
                    }
                }
            }
        }catch (e: Exception){
            Log.e("trackSectionException", e.stackTraceToString())
        }
    }

    private fun openCustomSection(section: Section) {
        val activity =  (activity as? SectionsActivity)
        activity?.openCustomSection(section)
    }

    private fun openRegularSection(item: MenuItem) {
        (activity as? com.selrator.SectionsActivity)?.openSection(item.id, item.name.toString())
        // Records the item as recent after navigating. Errors are swallowed, and the subscription
        // isn't stored, so onPause does not cancel it.
        Observable.just<SectionsMenuManager>(sectionMenuManager)
            .filter { sm -> sm != null }
            .take(1)
            .flatMap { sectionsMenu -> sectionsMenu.addRecentSection(item) }
            .onErrorResumeNext(Observable.empty())
            .subscribe()
    }


    /**
     * Prefers siteServiceConfig and falls back to sectionsMenuConfig. Returns null without a
     * config manager or when neither config is set.
     */
    private fun findSectionOf(item: MenuItem): Section? {
        (context?.applicationContext as? IMainApp)?.configManager?.let {
            var config: BaseConfig? = it.siteServiceConfig
            if (config == null) {
               config = it.sectionsMenuConfig
            }
            if (config != null) {
                return findSectionInSections(item, (config as SiteServiceConfig).sections)
            }
        }
        return null
    }

    // Depth-first search through the section tree for the item's id.
    private fun findSectionInSections(item: MenuItem, sections: List<Section>?): Section? {
        if (sections != null) {
            for (section in sections) {
                if (section.sectionId == item.id) {
                    return section
                }
                // Children are searched before later siblings, so the first depth-first match wins
                // when ids repeat.
                val foundSection = findSectionInSections(item, section.sections)
                if (foundSection != null) {
                    return foundSection
                }
            }
        }
        return null
    }

    /**
     * Resolved from the current context on every read, and throws if that context isn't a
     * SectionsMenuManagerProvider.
     */
    private val sectionMenuManager: SectionsMenuManager
        get() {
            if (context !is SectionsMenuManagerProvider) {
                throw IllegalStateException("Activity must implement SectionMenuManagerProvider")
            }
            return (context as SectionsMenuManagerProvider).sectionsMenuManager
        }

    override fun onResume() {
        super.onResume()
        // zip pairs emissions by index, so the second menu list goes with the second recent list.
        // Results move to the main thread before touching the view, and any error ends the stream
        // silently.
        subscription = Observable.just<SectionsMenuManager>(sectionMenuManager)
            .filter { sm -> sm != null }
            .take(1)
            .flatMap { sectionsMenu ->
                Observable.zip(
                    sectionsMenu.menuSections,
                    sectionsMenu.recentSections) { menuSections,
                                                          recentSections -> Pair(menuSections, recentSections)
                }
            }
            .onBackpressureBuffer()
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(Observable.empty())
            .subscribe { sections -> menu.setItems(sections.first, sections.second) }
    }

    override fun onPause() {
        super.onPause()
        // Stops further setItems calls once paused, and the next onResume subscribes afresh.
        subscription?.unsubscribe()
        subscription = null
    }

}
