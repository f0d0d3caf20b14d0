package com.evrerel.flagship.features.sections.model

/**
 * A feature item of a story list, re-wrapped so it is laid out as a story-list story.
 */
class StoryListStoryFeatureItem(item: FeatureItem) : FeatureItem(
    item.link, item.media, item.headline, item.source, item.audio, item.offlineLink, item.signature,
    item.deckText, item.blurbText, item.blurbs, item.kickerLabelText, item.displayDate,
    item.bottomBorder, item.textAlignment, item.commercialNode, item.isTopStory,
    item.transparencyLabel, item.subItemType, item.relatedLinks, item.layoutType, item.label
)
