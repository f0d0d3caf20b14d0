/*
 * Keeps a topic list in LiveData and a TopicsListAdapter built from it. The selection methods
 * change the Topic objects in place. Group rows are refreshed at the adapter position that
 * flatPosition computes from which groups are expanded.
 */
package com.dorbeza.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorbeza.adapter.TopicsListAdapter
import com.dorbeza.model.Topic
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class TopicCustomizationViewModel(topicList: ArrayList<Topic>) : ViewModel() {
    var topicsList = MutableLiveData<ArrayList<Topic>>()
    var adapter: TopicsListAdapter

    /**
     * The adapter receives the same list instance that the LiveData holds, so changes made in
     * place are seen by both.
     */
    init {
        topicsList.value = topicList
        adapter = TopicsListAdapter(topicsList.value, this)
    }

    fun getTopicsAdapter(): TopicsListAdapter {
        return adapter
    }

    /**
     * The adapter gets an empty list when items is null, while the LiveData stores the null as
     * given.
     */
    fun setItems(items: ArrayList<Topic>?) {
        adapter.setGroups(items.orEmpty())
        topicsList.value = items
        adapter.notifyDataSetChanged()
    }

    /**
     * Updates the child's flag and the group's selectedTopicList, which feeds the collapsed
     * summary. No row is refreshed here. A name is added without a duplicate check, and remove
     * drops only its first match.
     */
    fun subTopicSelection(
        groupPosition: Int,
        childPosition: Int,
        isChecked: Boolean,
        subTopicName: String
    ) {
        topicsList.value?.get(groupPosition)?.child?.get(childPosition)?.isSelected = isChecked

        if (isChecked) {
            topicsList.value?.get(groupPosition)?.selectedTopicList?.add(subTopicName)
        } else {
            // Throws if the list or the group at groupPosition is null.
            if (topicsList.value?.get(groupPosition)!!.selectedTopicList.contains(subTopicName)) {
                topicsList.value?.get(groupPosition)?.selectedTopicList?.remove(subTopicName)
            }

        }


    }

    fun topicSelection(position: Int, isChecked: Boolean) {
        topicsList.value?.get(position)?.isSelected = isChecked
        adapter.notifyItemChanged(flatPosition(topicsList.value?.get(position)))

    }


    fun expandCollapseListener(group: ExpandableGroup<*>?, expand: Boolean) {
        // The flag is set on the group itself, and its row is refreshed at its adapter position.
        (group as? Topic)?.isExpanded = expand
        // For example, if group A is expanded with 3 children, group B's row is 1 + 3 = 4. A group
        // the adapter does not hold gets the total row count.
        adapter.notifyItemChanged(flatPosition(group))
    }

    // The adapter position of a group's row: one row for each group before it, plus the children
    // of those that are expanded.
    private fun flatPosition(group: ExpandableGroup<*>?): Int =
        adapter.groups.takeWhile { it != group }.sumOf { 1 + if (adapter.isGroupExpanded(it)) it.itemCount else 0 }

}
