/*
 * An expandable group titled topicTitle whose children are its sub-topics, with selection and
 * expansion flags.
 */
package com.dorbeza.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

data class Topic(
    var topicId:String,
    var topicTitle: String,
    var isSelected: Boolean,
    var isExpanded: Boolean,
    val child:List<SubTopic>?,
    var selectedTopicList:ArrayList<String>
) : ExpandableGroup<SubTopic>(topicTitle,child)
