/*
 * Converts between the remote topic configuration and the Topic/SubTopic models used by the
 * selection UI, using the saved selection from PrefUtils. getTopicList builds the models, and
 * getSelectedTopicsList flattens the user's choices back into a list of ids.
 */
package com.dorbeza.binding

import android.content.Context

import com.dorbeza.model.SubTopic
import com.dorbeza.model.Topic
import com.dorbeza.settings.PrefUtils
import com.selrator.config.YourNewsTopicsConfig

class TopicUtil {
    companion object {
        /**
         * Returns a parent's id before its children's ids, and checks children even when the
         * parent itself is not selected. For example, an unselected topic with one selected
         * subtopic adds only the subtopic id.
         */
        fun getSelectedTopicsList(list: ArrayList<Topic>): ArrayList<String> {
            val selectedTopic = ArrayList<String>();
            for (topic in list) {
                if (topic.isSelected) {
                    selectedTopic.add(topic.topicId)
                }
                topic.child?.let {
                    for (item in it) {
                        if (item.isSelected) {
                            selectedTopic.add(item.subTopicId);
                        }
                    }
                }
            }
            return selectedTopic
        }

        fun resetExpandIcon(item: ArrayList<Topic>) {
            // Uses map only for its side effect and discards the result, collapsing every topic in
            // place.
            item.map { it.isExpanded = false }
        }

        fun getTopicList(context: Context, list: YourNewsTopicsConfig): ArrayList<Topic> {

            // Membership in this saved id list decides the initial selection of both topics and
            // subtopics.
            val selectedTopicIdList = PrefUtils.getPrefSelectedTopics(context)
            val newTopicsList = ArrayList<Topic>()
            for (topic in list.topics) {
                val subList = ArrayList<SubTopic>()
                val selectedSubList = ArrayList<String>()
                topic.subTopics?.let {
                    for (subReadTopic in it) {
                        subList.add(SubTopic(subReadTopic.id, subReadTopic.name, selectedTopicIdList.contains(subReadTopic.id)))
                        if (selectedTopicIdList.contains(subReadTopic.id))
                            // Collects the names of the selected subtopics, not their ids, for the
                            // Topic's summary list.
                            selectedSubList.add(subReadTopic.name)
                    }
                }

                // Each new Topic starts collapsed, and a topic with null subTopics gets empty
                // lists.
                val newTopic = Topic(topic.id, topic.name, selectedTopicIdList.contains(topic.id), false, subList, selectedSubList)
                newTopicsList.add(newTopic)

            }

            return newTopicsList
        }
    }
}
