package com.evrerel.flagship.features.sections.model

/**
 * One story of a story list, drawn like a homepage story.
 */
class StoryListStory : HomepageStory(null, "")
