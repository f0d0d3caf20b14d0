/*
 * Holds one data-bound row for InterestAdapter, setting the view model, the Topic and its position
 * as layout variables.
 */
package com.dorbeza.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.BR
import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.SubscriptionViewModel

class ViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

    // Binding variable ids as generated for the item layout.
    fun bind(topic: Topic?, viewModel: SubscriptionViewModel, position:Int?) {
        // Puts the shared view model on the binding so that the layout's expressions can reach it.
        binding.setVariable(BR.vm,viewModel)
        binding.setVariable(BR.item,topic)
        binding.setVariable(BR.position,position)
        // Applies the new values at once, so a recycled row is drawn with its new item.
        binding.executePendingBindings()
    }


}
