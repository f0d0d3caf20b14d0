/*
 * Rewrites the styling of a page-builder feed in place. modify picks one of three passes by the
 * section string and returns the same feed object. Each pass walks the top-level items of the main
 * region and looks for chains whose chainName is in a fixed set. For each such chain it takes the
 * first column and restyles every homepage story there through the story's first FeatureItem:
 * headline size and font, media position and aspect ratio, signature fields, labels and a
 * LayoutType. The home and other-page passes also remove the bottom border of flex-app ad items,
 * and an error inside one top-level item is caught and logged so the remaining items are still
 * processed.
 */
package com.evrerel.flagship.features.pagebuilder

import android.text.TextUtils
import android.util.Log
import com.evrerel.flagship.features.sections.model.Alignment
import com.evrerel.flagship.features.sections.model.ArtPosition
import com.evrerel.flagship.features.sections.model.ArtWidth
import com.evrerel.flagship.features.sections.model.BorderStyle
import com.evrerel.flagship.features.sections.model.Chain
import com.evrerel.flagship.features.sections.model.Column
import com.evrerel.flagship.features.sections.model.FeatureItem
import com.evrerel.flagship.features.sections.model.FontStyle
import com.evrerel.flagship.features.sections.model.HomepageStory
import com.evrerel.flagship.features.sections.model.Item
import com.evrerel.flagship.features.sections.model.ItemType
import com.evrerel.flagship.features.sections.model.LabelStyle
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import com.evrerel.flagship.features.sections.model.Signature
import com.evrerel.flagship.features.sections.model.Size

class FeedModifier {
    /**
     * Layout category written to each story's FeatureItem.layoutType; the passes below choose it
     * per story from the chain name, the sub-item type and, on other pages, whether a primary
     * story has already been placed.
     */
    enum class LayoutType {
        PRIMARY,
        SECONDARY,
        TERTIARY
    }

    /**
     * Mutates the given feed and returns the same reference. A null feed or an empty section
     * returns the input untouched. The section is matched exactly against HOMEPAGE_SECTION and
     * YOUR_NEWS_SECTION, and every other non-empty string, for example "sports", falls through to
     * the other-pages pass.
     */
    fun modify(section: String, feed: PageBuilderAPIResponse?): PageBuilderAPIResponse? {
        if (feed == null || TextUtils.isEmpty(section)) {
            return feed
        }

        when (section) {
            HOMEPAGE_SECTION -> {
                modifyForHomePage(feed)
            }

            YOUR_NEWS_SECTION -> {
                modifyForYourNews(feed)
            }

            else -> {
                modifyForOtherPages(feed)
            }
        }

        return feed
    }

    private fun modifyForOtherPages(feed: PageBuilderAPIResponse) {
        // A missing regions container or a null items list ends this pass quietly, leaving the
        // feed unchanged.
        val regionsContainer = feed.regionsContainer ?: return
        val mainRegion = regionsContainer.mainRegion
        val items: List<Item> = mainRegion.items ?: return

        // only the first non-secondary story of the page gets the primary layout
        var freeFormRecommenderPrimaryStoryAlreadyDisplayed = false
        for (item in items) {
            // Each top-level item has its own try, so a failed cast or null in one chain only
            // skips the rest of that chain; later items are still restyled.
            try {
                if (item.itemType == ItemType.CHAIN.toString()) {
                    // itemType is compared as a string, so the cast to Chain relies on that tag
                    // matching; a null chainName throws and the catch skips this item.
                    val chainName: String = (item as Chain).chainName!!
                    if (chainName in arrayOf(
                            CHAIN_TYPE_HOME,
                            CHAIN_TYPE_HOME_FEED,
                            CHAIN_TYPE_GLOBAL,
                            CHAIN_TYPE_LIST,
                            CHAIN_TYPE_BARKER,
                            CHAIN_TYPE_FREE_LIST)
                    ) {
                        var layoutType = LayoutType.SECONDARY

                        val label = item.label
                        val labelLabel = label?.labelText
                        // A label whose text is exactly empty is removed, while a label with null
                        // or non-empty text is kept and restyled: labelText "" makes the label
                        // null, labelText "Top" gets the bar-line style.
                        if (label != null && labelLabel != null && labelLabel.isEmpty()) {
                            item.label = null
                        } else {
                            item.label?.style = LabelStyle.LABEL_BAR_LINE
                        }

                        // Only the first child of the chain is processed, and it must be a Column;
                        // a null child list makes the cast fail and the catch abandons the rest of
                        // this chain.
                        val mainColumn = item.items?.get(0) as Column
                        val columnItems = mainColumn.items

                        if (columnItems != null) {
                            for (recommenderItem in columnItems) {
                                // Non-story entries in the column are skipped; for stories only
                                // the first nested item is styled, and it must be a FeatureItem.
                                if (recommenderItem.itemType == ItemType.HOMEPAGE_STORY.toString()) {
                                    recommenderItem.widths = null
                                    val mainFeatureItem = (recommenderItem as HomepageStory)
                                        .items[0] as FeatureItem
                                    mainFeatureItem.headline?.alignment = Alignment.LEFT

                                    // On this page type the signature keeps its byline but loses
                                    // its section text.
                                    mainFeatureItem.signature?.section = null

                                    // Secondary sub-items become headline-only rows with a thin
                                    // XXSMALL headline, no media, no byline and no story label,
                                    // and they never take the primary slot.
                                    if (mainFeatureItem.subItemType == SUB_ITEM_TYPE_SECONDARY) {
                                        // se esta secondary entonces solo aplica headline
                                        mainFeatureItem.headline?.size = Size.XXSMALL
                                        mainFeatureItem.headline?.fontStyle = FontStyle.THIN_STYLE
                                        mainFeatureItem.media = null
                                        recommenderItem.label = null
                                        mainFeatureItem.signature?.byLine = null
                                    } else {
                                        // The flag lives outside the item loop, so it spans all
                                        // matching chains on the page. Example: primary-subtype
                                        // stories A, B and C spread over two chains give A the
                                        // PRIMARY layout with highlighted headline and HIGH art,
                                        // while B and C get small left art at aspect ratio 1.3 and
                                        // SECONDARY.
                                        if(freeFormRecommenderPrimaryStoryAlreadyDisplayed){
                                            mainFeatureItem.headline?.size = Size.XXSMALL
                                            mainFeatureItem.headline?.fontStyle = FontStyle.NORMAL_STYLE
                                            mainFeatureItem.media?.artPosition = ArtPosition.LEFT
                                            mainFeatureItem.media?.aspectRatio = 1.3f
                                            mainFeatureItem.media?.artWidth = ArtWidth.SMALL
                                            layoutType = LayoutType.SECONDARY

                                        }else {
                                            layoutType = LayoutType.PRIMARY
                                            freeFormRecommenderPrimaryStoryAlreadyDisplayed = true
                                            mainFeatureItem.headline?.size = Size.XXSMALL
                                            mainFeatureItem.headline?.fontStyle = FontStyle.HIGHLIGHT_STYLE
                                            mainFeatureItem.media?.artPosition = ArtPosition.HIGH
                                            mainFeatureItem.media?.aspectRatio = 1.3f

                                        }
                                        recommenderItem.label = null
                                    }

                                    mainFeatureItem.layoutType = layoutType
                                }
                            }
                        }
                    }
                } else if (item.itemType == TYPE_AD_BIG_BOX) {
                    // Flex-app ad items lose their bottom border; only top-level items are
                    // checked, not ones nested inside columns.
                    item.borderBottomStyle = BorderStyle.BORDER_BOTTOM_STYLE_NONE
                }
            } catch (e: Exception) {
                // Exceptions without a message are dropped without logging, and nothing caught
                // here is rethrown.
                if (e.message != null) Log.d("FEED_PROCCESING_ERROR", e.message!!)
            }
        }
    }


    private fun modifyForYourNews(feed: PageBuilderAPIResponse) {
        // A NullPointerException raised while reading the path to the items list ends the pass,
        // the same as a null items list.
        val items: List<Item> = try {
            feed.regionsContainer.mainRegion.items ?: return
        } catch (e: NullPointerException) {
            return
        }

        for (item in items) {
            try {
                if (item.itemType == ItemType.CHAIN.toString()) {
                    val chainName: String = (item as Chain).chainName!!
                    // Unlike the other two passes, this list leaves out free-form recommender
                    // chains, so they pass through this section unchanged.
                    if (chainName in arrayOf(
                            CHAIN_TYPE_HOME,
                            CHAIN_TYPE_HOME_FEED,
                            CHAIN_TYPE_GLOBAL,
                            CHAIN_TYPE_LIST,
                            CHAIN_TYPE_BARKER
                        )
                    ) {
                        // Chain labels are always removed here, whatever their text.
                        item.label = null

                        val column = item.items?.get(0) as Column
                        val columnItems = column.items
                        columnItems?.let {
                            for (recommenderItem in columnItems) {
                                if (recommenderItem.itemType == ItemType.HOMEPAGE_STORY.toString()) {
                                    recommenderItem.widths = null

                                    val mainFeatureItem = (recommenderItem as HomepageStory)
                                        .items[0] as FeatureItem
                                    mainFeatureItem.headline?.alignment = Alignment.LEFT

                                    // Every story in this section gets the SECONDARY layout
                                    // regardless of its sub-item type.
                                    mainFeatureItem.layoutType = LayoutType.SECONDARY

                                    // A blank left-aligned signature is created when missing so
                                    // that the section text below has somewhere to be stored.
                                    if (mainFeatureItem.signature == null) {
                                        mainFeatureItem.signature =
                                            Signature(null, Alignment.LEFT, null, null, null, null, null)
                                    }


                                    // The section text comes from the label of the story's nested
                                    // item, not from the story's own label as on the homepage.
                                    mainFeatureItem.signature?.section =
                                        (recommenderItem as HomepageStory).item?.label?.labelText

                                    if (mainFeatureItem.subItemType == SUB_ITEM_TYPE_SECONDARY) {
                                        // Secondary sub-items lose the headline itself, not just
                                        // its styling, along with media and byline, keeping only
                                        // the signature with its section.
                                        mainFeatureItem.headline = null
                                        mainFeatureItem.media = null
                                        mainFeatureItem.signature?.byLine = null
                                        recommenderItem.label = null
                                    } else {
                                        // All other stories share one compact style: an XXSMALL
                                        // normal headline with small left art at aspect ratio 1.3.
                                        mainFeatureItem.headline?.size = Size.XXSMALL
                                        mainFeatureItem.headline?.fontStyle = FontStyle.NORMAL_STYLE
                                        mainFeatureItem.media?.artPosition = ArtPosition.LEFT
                                        mainFeatureItem.media?.aspectRatio = 1.3f
                                        mainFeatureItem.media?.artWidth = ArtWidth.SMALL
                                        recommenderItem.label = null
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                if (e.message != null) Log.d("FEED_PROCCESING_ERROR", e.message!!)
            }
        }
    }


    private fun modifyForHomePage(feed: PageBuilderAPIResponse) {
        val mainRegion = feed.regionsContainer.mainRegion
        val items: List<Item> = mainRegion.items ?: return

        for (item in items) {
            try {
                if (item.itemType == ItemType.CHAIN.toString()) {
                    val chainName: String = (item as Chain).chainName!!
                    if (chainName in arrayOf(
                            CHAIN_TYPE_HOME,
                            CHAIN_TYPE_HOME_FEED,
                            CHAIN_TYPE_GLOBAL,
                            CHAIN_TYPE_LIST,
                            CHAIN_TYPE_BARKER,
                            CHAIN_TYPE_FREE_LIST
                        )
                    ) {
                        // Declared once per chain; only the home-story branch below reassigns it
                        // and writes it into the story.
                        var layoutType = LayoutType.SECONDARY

                        val label = item.label
                        val labelLabel = label?.labelText
                        if (label != null && labelLabel != null && labelLabel.isEmpty()) {
                            item.label = null
                        } else {
                            item.label?.style = LabelStyle.LABEL_BAR_LINE
                        }

                        val mainColumn = item.items?.get(0) as Column
                        val columnItems = mainColumn.items

                        if (columnItems != null) {
                            for (recommenderItem in columnItems) {
                                if (recommenderItem.itemType == ItemType.HOMEPAGE_STORY.toString()) {
                                    recommenderItem.widths = null
                                    val mainFeatureItem = (recommenderItem as HomepageStory)
                                        .items[0] as FeatureItem
                                    mainFeatureItem.headline?.alignment = Alignment.LEFT

                                    // the original headline size decides between primary and tertiary styles
                                    val headlineSize = mainFeatureItem.headline?.size ?: null

                                    // The headline size is captured above before any branch
                                    // overwrites it with XXSMALL; reading it afterwards would
                                    // always see XXSMALL. A blank left-aligned signature is
                                    // created here when missing so the section can be stored.
                                    if (mainFeatureItem.signature == null) {
                                        mainFeatureItem.signature =
                                            Signature(null, Alignment.LEFT, null, null, null, null, null)
                                    }
                                    // The story's label text is copied into the signature before
                                    // the branches below set recommenderItem.label to null; moving
                                    // this line after them would leave the section null.
                                    mainFeatureItem.signature?.section = recommenderItem.label?.labelText

                                    // Style depends on the chain name. Home story chains go by
                                    // sub-item type and original headline size, generic cards use
                                    // one compact style, and the remaining list, barker and
                                    // free-form chains drop media.
                                    when (chainName) {
                                        CHAIN_TYPE_HOME, CHAIN_TYPE_HOME_FEED -> {
                                            if (mainFeatureItem.subItemType == SUB_ITEM_TYPE_SECONDARY) {
                                                // se esta secondary entonces solo aplica headline
                                                mainFeatureItem.headline?.size = Size.XXSMALL
                                                mainFeatureItem.headline?.fontStyle = FontStyle.THIN_STYLE
                                                mainFeatureItem.media = null
                                                recommenderItem.label = null
                                                mainFeatureItem.signature?.byLine = null
                                            } else if (headlineSize == Size.XSMALL || headlineSize == Size.XXSMALL) {
                                                // se aplican los estilos para Tert
                                                mainFeatureItem.headline?.size = Size.XXSMALL
                                                mainFeatureItem.headline?.fontStyle = FontStyle.NORMAL_STYLE
                                                mainFeatureItem.media?.artPosition = ArtPosition.LEFT
                                                mainFeatureItem.media?.aspectRatio = 1.3f
                                                mainFeatureItem.media?.artWidth = ArtWidth.SMALL
                                                layoutType = LayoutType.SECONDARY
                                                recommenderItem.label = null
                                            } else {
                                                // se aplican los estilos de primary
                                                layoutType = LayoutType.PRIMARY
                                                mainFeatureItem.headline?.size = Size.XXSMALL
                                                mainFeatureItem.headline?.fontStyle = FontStyle.HIGHLIGHT_STYLE
                                                mainFeatureItem.media?.artPosition = ArtPosition.HIGH
                                                mainFeatureItem.media?.aspectRatio = 1.3f
                                                recommenderItem.label = null
                                            }

                                            mainFeatureItem.layoutType = layoutType
                                        }

                                        CHAIN_TYPE_GLOBAL -> {
                                            // Generic cards are always SECONDARY and never use the
                                            // headline size check.
                                            mainFeatureItem.layoutType = LayoutType.SECONDARY
                                            if (mainFeatureItem.subItemType == SUB_ITEM_TYPE_SECONDARY) {
                                                mainFeatureItem.headline?.size = Size.XXSMALL
                                                mainFeatureItem.headline?.fontStyle = FontStyle.THIN_STYLE
                                                mainFeatureItem.media = null
                                                recommenderItem.label = null
                                                mainFeatureItem.signature?.byLine = null
                                            } else {
                                                mainFeatureItem.headline?.size = Size.XXSMALL
                                                mainFeatureItem.headline?.fontStyle = FontStyle.NORMAL_STYLE
                                                mainFeatureItem.media?.artPosition = ArtPosition.LEFT
                                                mainFeatureItem.media?.aspectRatio = 1.3f
                                                mainFeatureItem.media?.artWidth = ArtWidth.SMALL
                                                recommenderItem.label = null
                                            }
                                        }

                                        else -> {
                                            // list chains show stories without media
                                            mainFeatureItem.layoutType = LayoutType.SECONDARY
                                            if (mainFeatureItem.subItemType == SUB_ITEM_TYPE_SECONDARY) {
                                                // Secondary list stories lose the headline entirely,
                                                // keeping only the signature with its section.
                                                mainFeatureItem.headline = null
                                                mainFeatureItem.media = null
                                                recommenderItem.label = null
                                                mainFeatureItem.signature?.byLine = null
                                            } else {
                                                mainFeatureItem.headline?.size = Size.XXSMALL
                                                mainFeatureItem.headline?.fontStyle = FontStyle.NORMAL_STYLE
                                                mainFeatureItem.media = null
                                                recommenderItem.label = null
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (item.itemType == TYPE_AD_BIG_BOX) {
                    item.borderBottomStyle = BorderStyle.BORDER_BOTTOM_STYLE_NONE
                }
            } catch (e: Exception) {
                if (e.message != null) Log.d("FEED_PROCCESING_ERROR", e.message!!)
            }
        }
    }


    companion object {
        /**
         * Section keys are compared with exact string equality in modify, so slashes and case must
         * match what callers pass.
         */
        const val HOMEPAGE_SECTION = "/homepage/"
        const val YOUR_NEWS_SECTION = "app/stories"

        /**
         * Matched against Chain.chainName; each pass checks its own subset of these names.
         */
        const val CHAIN_TYPE_LIST = "list/recommender"
        const val CHAIN_TYPE_BARKER = "list/barker"
        const val CHAIN_TYPE_FREE_LIST = "list/freeform-recommender"
        const val CHAIN_TYPE_HOME = "homepage/story"
        const val CHAIN_TYPE_HOME_FEED = "homepage/story-feed"
        const val CHAIN_TYPE_GLOBAL = "global/generic-card"
        /**
         * Compared with FeatureItem.subItemType; any other value, including null, is handled as a
         * non-secondary story.
         */
        const val SUB_ITEM_TYPE_SECONDARY = "secondary"
        const val SUB_ITEM_TYPE_PRIMARY = "primary"
        const val ASPECT_RATIO_4_3 = 1.30f

        const val TYPE_AD_BIG_BOX = "ad/flex-app"
    }
}
