/*
 * Binds a list of Interest objects into RecyclerView rows through data binding, with no cap on the
 * count. The layout id given to the constructor serves as every row's view type and is inflated in
 * onCreateViewHolder. TopicsViewHolder then puts the item and its position on the binding.
 */
package com.dorbeza.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.model.Interest
import com.dorbeza.viewmodel.TopicCustomizationViewModel

class TopicsAdapter ( val layout: Int, val viewModel: TopicCustomizationViewModel) : RecyclerView.Adapter<TopicsViewHolder>(){

    private var items: ArrayList<Interest>?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
         TopicsViewHolder(DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),viewType, parent, false))

    /**
     * Reports 0 until setItems is called, so no row is bound before a list exists.
     */
    override fun getItemCount(): Int { return items?.size?:0 }
    fun setItems( items: ArrayList<Interest>) { this.items=items  }
    /**
     * The position must lie within the list given to setItems, and every row is redrawn
     * afterwards.
     */
    fun updateItem( item: Interest, position: Int) {
        items!!.set(position,item)
        notifyDataSetChanged()
    }
    private fun getObjForPosition(position: Int): Interest { return  items!![position] }
    override fun getItemViewType(position: Int): Int { return  layout }
    override fun onBindViewHolder(recyclerView: TopicsViewHolder, position: Int) {
                  recyclerView.bind(getObjForPosition(position),viewModel,position)
    }




  }
