package com.dorbeza.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorbeza.adapter.TopicsListAdapter
import com.dorbeza.model.Topic
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class TopicCustomizationViewModel(topicList: ArrayList<Topic>) : ViewModel() {
    var topicsList = MutableLiveData<ArrayList<Topic>>()
    var adapter: TopicsListAdapter

    init {
        topicsList.value = topicList
        adapter = TopicsListAdapter(topicsList.value, this)
    }

    fun getTopicsAdapter(): TopicsListAdapter {
        return adapter
    }

    fun setItems(items: ArrayList<Topic>?) {
        topicsList.value = items
        adapter.notifyDataSetChanged()
    }

    fun subTopicSelection(
        groupPosition: Int,
        childPosition: Int,
        isChecked: Boolean,
        subTopicName: String
    ) {
        // Updates the model only. Checking appends the name to the topic's summary list, and
        // unchecking removes one matching entry if present.
        topicsList.value?.get(groupPosition)?.child?.get(childPosition)?.isSelected = isChecked

        if (isChecked) {
            topicsList.value?.get(groupPosition)?.selectedTopicList?.add(subTopicName)
        } else {
            if (topicsList.value?.get(groupPosition)!!.selectedTopicList.contains(subTopicName)) {
                topicsList.value?.get(groupPosition)?.selectedTopicList?.remove(subTopicName)
            }

        }


    }

    fun topicSelection(position: Int, cbTopic: Boolean) {
        topicsList.value?.get(position)?.isSelected = cbTopic
        // Redraws the group row so its checkbox matches the model.
        adapter.notifyItemChanged(position)

    }


    fun expandCollapseListener(group: ExpandableGroup<*>?, expand: Boolean) {
        // The resolved position is used both as the index into topicsList and as the adapter
        // position to refresh.
        val flatPosition = adapter.calculateRealGroupPosition(group, 0)
        topicsList.value?.get(flatPosition)?.isExpanded = expand
        adapter.notifyItemChanged(flatPosition)
    }

}
