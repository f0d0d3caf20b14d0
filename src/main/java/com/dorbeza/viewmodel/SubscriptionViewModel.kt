/*
 * Holds an InterestAdapter and two LiveData values: how many items are selected and whether the
 * continue button is enabled. setItems and clickListener each change the adapter's items and then
 * recompute both values by scanning those items.
 */
package com.dorbeza.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorbeza.R
import com.dorbeza.adapter.InterestAdapter
import com.dorbeza.model.Topic

class SubscriptionViewModel : ViewModel() {

    var count = MutableLiveData<Int>()
    var isContinueBtnEnabled = MutableLiveData<Boolean>()

    var adapter: InterestAdapter = InterestAdapter(R.layout.interest_list_item, this)

    fun getInterestAdapter(): InterestAdapter {
        return adapter
    }

    /**
     * Runs after the property initializers, so the adapter already exists; the count starts at 0
     * and the button starts disabled.
     */
    init {
        count.value = 0
        isContinueBtnEnabled.value = false

    }

    /**
     * The items must reach the adapter first, because selectedCount and continueBtnEnablement both
     * read adapter.getItems().
     */
    fun setItems(items: ArrayList<Topic>?) {
        adapter.setItems(items)
        count.value = selectedCount()
        continueBtnEnablement()
        adapter.notifyDataSetChanged()
    }

    fun clickListener(interest: Topic, position: Int) {
        interest.isSelected = !interest.isSelected
        adapter.updateItem(interest, position)
        count.value = selectedCount()
        continueBtnEnablement()
    }

    /**
     * Enables the button if any topic is selected or any topic has a selected child. The inner
     * break leaves only the child loop, and the check after it then ends the outer loop. A topic
     * whose child list is null throws here.
     */
    fun continueBtnEnablement() {
        val items = adapter.getItems()
        var flag = false
        isContinueBtnEnabled.value = false
        for (topic in items) {
            for (child in topic.child!!) {
                flag = child.isSelected
                if (flag) {
                    isContinueBtnEnabled.value = true
                    break
                }
            }
            if ((topic.isSelected || isContinueBtnEnabled.value!!)) {
                isContinueBtnEnabled.value = true
                break
            }
        }
    }

    /**
     * Counts every selected child of every topic. A selected topic adds 1 only from index 6
     * onward: a selected topic at index 2 adds nothing, one at index 6 adds 1.
     */
    fun selectedCount(): Int {
        var count = 0

        var index = 0
        for (topic in adapter.getItems()) {
            for (child in topic.child!!) {
                if (child.isSelected) count++
            }
            if (topic.isSelected && index > 5) count++
            index++
        }
        return count
    }

}
