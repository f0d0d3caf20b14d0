/*
 * Publishes trending news and a delayed trending-bar ready flag to observers, and keeps
 * per-section trending lists in companion state that every instance shares. initTrendingBar and
 * saveSectionTabs must both run before saveSectionTrendingNews for a games link to be inserted
 * into the first tab's section. Each saved section takes its position from the index of the tab
 * that matches its path, and getTrendingNewsBySectionPosition looks sections up by that index.
 */
package com.evrerel.flagship.features.viewModel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evrerel.flagship.features.sections.model.SectionTrendingNews
import com.evrerel.flagship.features.sections.model.TrendingItems
import com.evrerel.flagship.features.sections.model.TrendingStories

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TrendingNewsViewModel : ViewModel() {

    private val _trendingNewsLiveData: MutableLiveData<TrendingItems?> = MutableLiveData()
    val trendingNewsLiveData: LiveData<TrendingItems?> = _trendingNewsLiveData

    private val _initTrendingBarLD: MutableLiveData<Boolean> = MutableLiveData(false)
    val initTrendingBarLD: LiveData<Boolean> = _initTrendingBarLD

    /**
     * postValue lets the IO coroutine hand the value to LiveData, which delivers it to observers
     * on the main thread.
     */
    fun setTrendingNews(trendingNews: TrendingItems?) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _trendingNewsLiveData.postValue(trendingNews)
            } catch (e: Exception) {
                Log.e("setTrendingNewsException", e.stackTraceToString())
            }
        }
    }

    fun initTrendingBar(gamesTrending: GamesTrendingModel?, puzzmoLandingUrl: String?, tcaGamesList: List<GameModel>?) {
        // These values are stored in companion fields, so they apply to sections saved later
        // through any instance.
        Companion.gamesTrending = gamesTrending
        puzzmoGamesUrl = puzzmoLandingUrl
        Companion.tcaGamesList = tcaGamesList

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The flag turns true about 1.5 s after the call; if viewModelScope is cancelled
                // before then, the flag stays false.
                delay(1500)
                _initTrendingBarLD.postValue(true)
            } catch (e: Exception) {
                Log.e("initTrendingBarException", e.stackTraceToString())
            }
        }
    }

    companion object {
        protected var gamesTrending: GamesTrendingModel? = null
        protected var puzzmoGamesUrl: String? = null
        protected var tcaGamesList: List<GameModel>? = null
        /**
         * A later save can replace a saved section only if that section's sectionPosition is -1.
         */
        private var sectionTrendingNews = mutableListOf<SectionTrendingNews>()
        private var sectionTabs = mutableListOf<String>()

        private val PUZZMO_TRENDING_ITEM_TYPE = "puzzmo"
        private val TCA_TRENDING_ITEM_TYPE = "TCA"
        val TCA_TRENDING_CUSTOM_URL = "TCALandingPage"

        @JvmStatic
        fun getTrendingNewsBySectionPosition(sectionPosition: Int): TrendingItems? {
            // Returns the first section saved with this position, or null if none matches.
            return sectionTrendingNews.firstOrNull { it.sectionPosition == sectionPosition }?.trendingItems
        }

        @JvmStatic
        fun saveSectionTabs(sectionTabsToSave: List<String>) {
            sectionTabs = sectionTabsToSave.toMutableList()
        }

        @JvmStatic
        fun saveSectionTrendingNews(section: SectionTrendingNews) {
            var sectionToSave = section
            try {
                // Injection runs before the duplicate check, so it changes the incoming section's
                // item list in place even when the save is then skipped.
                gamesTrending?.let{ gamesTrendingItem ->
                    if (gamesTrendingItem.isEnabled) {
                        sectionToSave = injectGamesTrendingItems(sectionToSave)
                    }
                }

                // Matching uses SectionTrendingNews equality; an equal section is replaced only if
                // the saved copy still has position -1.
                if (sectionTrendingNews.contains(sectionToSave)) {
                    val alreadySavedSection = sectionTrendingNews.firstOrNull { it == sectionToSave }
                    if (alreadySavedSection?.sectionPosition == null || alreadySavedSection.sectionPosition != -1) return

                    sectionToSave = updateSectionTrendingPosition(sectionToSave)

                    sectionTrendingNews.remove(sectionToSave)
                    sectionTrendingNews.add(sectionToSave)
                    return
                }

                sectionToSave = updateSectionTrendingPosition(sectionToSave)
                sectionTrendingNews.add(sectionToSave)
            } catch (e: Exception) {
                Log.e("saveSectionTrendingNewsException", e.stackTraceToString())
            }
        }

        private fun injectGamesTrendingItems(section: SectionTrendingNews): SectionTrendingNews {
            val trendingSize = section.trendingItems?.trendingItems?.size
            // Only the section whose path exactly equals the first tab gets the games entry; if no
            // tabs are saved, nothing is injected.
            if(sectionTabs.isNullOrEmpty() || section.sectionPath != sectionTabs.first()) return section

            gamesTrending?.let { gamesTrendingItem ->
                var pingPosition = gamesTrendingItem.position
                // An out-of-range position becomes an append: with 3 items and position 5, 6 > 3,
                // so the entry goes at index 3; position 2 inserts at index 2.
                if (trendingSize != null && pingPosition + 1 > trendingSize) {
                    pingPosition = section.trendingItems?.trendingItems!!.lastIndex + 1
                }

                // Types are compared case-insensitively; a puzzmo entry is skipped when no landing
                // URL was given.
                if (gamesTrendingItem.type.lowercase() == PUZZMO_TRENDING_ITEM_TYPE.lowercase()) {
                    puzzmoGamesUrl?.let { puzzmoUrl ->
                        section.trendingItems?.trendingItems?.add(
                            pingPosition,
                            TrendingStories(gamesTrendingItem.title, puzzmoUrl)
                        )
                    }
                } else if (gamesTrendingItem.type.lowercase() == TCA_TRENDING_ITEM_TYPE.lowercase()) {
                    // A TCA entry carries the TCA_TRENDING_CUSTOM_URL marker instead of a link and
                    // is added only when the game list is non-empty.
                    if (!tcaGamesList.isNullOrEmpty()) {
                        section.trendingItems?.trendingItems?.add(
                            pingPosition,
                            TrendingStories(
                                gamesTrendingItem.title,
                                TCA_TRENDING_CUSTOM_URL
                            )
                        )
                    }
                }
            }
            return section
        }

        private fun updateSectionTrendingPosition(section: SectionTrendingNews): SectionTrendingNews {
            // A section without a path matches no tab
            val sectionItem = sectionTabs.firstOrNull {
                val sectionPath = section.sectionPath
                // Matching is a case-insensitive substring test: with tabs [Home, Sports] and path
                // "sport", Sports matches, so the position becomes 1.
                sectionPath != null && it.lowercase().contains(sectionPath.lowercase())
            }

            sectionItem?.let {
                // indexOf returns the first equal tab; with no match, the section keeps its
                // current position.
                section.sectionPosition = sectionTabs.indexOf(it)
            }
            return section
        }
    }
}
