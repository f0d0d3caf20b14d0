package com.dorbeza.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.model.Interest
import com.dorbeza.viewmodel.TopicCustomizationViewModel

class TopicsViewHolder (val binding : ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

    // Binding variable ids as generated for the item layout.
    fun bind(obj: Interest?, viewModel: TopicCustomizationViewModel, position:Int?) {
        binding.setVariable(5,obj)
        binding.setVariable(7,position)
        // Applies the bound values now, so a recycled row does not briefly show its previous item.
        binding.executePendingBindings()
    }


}
