/*
 * Supplies ViewModelProvider with a TopicCustomizationViewModel built from the given topic list
 * and rejects any other requested class with IllegalArgumentException.
 */
package com.dorbeza.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorbeza.model.Topic

class TopicCustomiztionViewModelFactory(private val topicList: ArrayList<Topic>) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also passes when the requested class is a supertype, such as ViewModel
        // itself.
        if (modelClass.isAssignableFrom(TopicCustomizationViewModel::class.java))  return TopicCustomizationViewModel(
            topicList
        ) as T
        else
            throw IllegalArgumentException("UnKnown ViewModel Class")
    }
}
