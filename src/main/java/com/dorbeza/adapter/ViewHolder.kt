package com.dorbeza.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.SubscriptionViewModel

class ViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

    // Binding variable ids as generated for the item layout.
    fun bind(obj: Topic?, viewModel: SubscriptionViewModel, position:Int?) {
        binding.setVariable(9,viewModel)
        binding.setVariable(4,obj)
        binding.setVariable(6,position)
        // Pushes the view model, topic and position into the layout immediately, before the
        // recycled row is drawn.
        binding.executePendingBindings()
    }


}
