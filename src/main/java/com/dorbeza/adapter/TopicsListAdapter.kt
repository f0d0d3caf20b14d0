/*
 * Shows Topic groups with their SubTopic children in a thoughtbot expandable list, and sends each
 * checkbox or name tap to TopicCustomizationViewModel. Group and child rows inflate fixed layouts.
 * The bind methods attach click listeners that report the group's index among all groups, the
 * child index where relevant, and a checked state. Tapping a name reports the opposite of the
 * checkbox's current value, while tapping the checkbox reports the value it has just switched to.
 */
package com.dorbeza.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dorbeza.R
import com.dorbeza.model.SubTopic
import com.dorbeza.model.Topic
import com.dorbeza.topicList.TopicItemHolderView.SubTopicViewHolder
import com.dorbeza.topicList.TopicItemHolderView.TopicViewHolder
import com.dorbeza.viewmodel.TopicCustomizationViewModel
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class  TopicsListAdapter(groups: List<ExpandableGroup<*>>?, val viewModel:
 TopicCustomizationViewModel): ExpandableRecyclerViewAdapter<TopicViewHolder, SubTopicViewHolder>(groups) {
    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): TopicViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.topic_layout, parent, false)
        return TopicViewHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): SubTopicViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.subtopic_layout, parent, false)
        return SubTopicViewHolder(view)
    }

    override fun onBindChildViewHolder(holder: SubTopicViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        // The cast assumes every child item is a SubTopic. A null group yields null, and the
        // non-null cast then throws.
        val topic: SubTopic = group?.getItems()?.get(childIndex) as SubTopic
        holder?.cbSubTopic?.setOnClickListener{viewModel.
            subTopicSelection(calculateRealGroupPosition(group,flatPosition),childIndex,holder.cbSubTopic.isChecked,topic.subTopic)   }
        holder?.subTopicName?.setOnClickListener{
            viewModel.subTopicSelection(calculateRealGroupPosition(group,flatPosition),childIndex,!holder.cbSubTopic.isChecked,topic.subTopic)
            // Stores the toggled state in the SubTopic itself before every row is redrawn.
            topic.isSelected = !holder.cbSubTopic.isChecked
            notifyDataSetChanged()
        }
        holder?.bind(topic)
    }

    override fun onBindGroupViewHolder(holder: TopicViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        // Throws unless every group handed to this adapter is a Topic.
        var data=group as Topic
        holder?.topicName?.setOnClickListener{
            viewModel.topicSelection(calculateRealGroupPosition(group,flatPosition),!holder.cbTopic.isChecked)
            notifyDataSetChanged()
        }
        holder?.cbTopic?.setOnClickListener{viewModel.topicSelection(calculateRealGroupPosition(group,flatPosition),holder.cbTopic.isChecked)}
        holder?.bind(data)
    }

    /** Shows a new list of groups, all collapsed. */
    fun setGroups(groups: List<ExpandableGroup<*>>) {
        expandableList.groups = groups
        expandableList.expandedGroupIndexes.clear()
    }

    /**
     * Matches groups by equality. With groups A, B and C and group C, the first loop collects A
     * and B and returns 2. A group not in the list returns the total group count.
     */
    fun calculateRealGroupPosition(group: ExpandableGroup<*>?, flatPosition: Int): Int {
        val flatlist = ArrayList<ExpandableGroup<*>>()
        for (aGroup in groups) {
            if (aGroup == group)
                break
            flatlist.add(aGroup)
        }
        for (flatGroup in flatlist) {
            if (isGroupExpanded(flatGroup))
                flatGroup.itemCount

        }

        return flatlist.size // number of groups before the given group
    }

}
