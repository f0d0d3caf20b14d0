/*
 * Holds one data-bound row for TopicsAdapter and fills it with an Interest and its position.
 */
package com.dorbeza.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.BR
import com.dorbeza.model.Interest
import com.dorbeza.viewmodel.TopicCustomizationViewModel

class TopicsViewHolder (val binding : ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

    // Binding variable ids as generated for the item layout.
    fun bind(interest: Interest?, viewModel: TopicCustomizationViewModel, position:Int?) {
        binding.setVariable(BR.item1,interest)
        binding.setVariable(BR.position1,position)
        // Applies the new values at once, so a recycled row does not show the previous item's
        // values when drawn.
        binding.executePendingBindings()
    }


}
