/*
 * Feeds a list of Topic objects into a RecyclerView through data binding, showing only the first
 * few while keeping the full list. The layout id given to the constructor is every row's view
 * type, so onCreateViewHolder inflates that layout. ViewHolder then binds each row with its item,
 * the shared SubscriptionViewModel and its position. setItems must get a non-null list before rows
 * are bound or getItems is called, or the `!!` accesses throw.
 */
package com.dorbeza.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.SubscriptionViewModel

class InterestAdapter(val layout: Int, val viewModel: SubscriptionViewModel) : RecyclerView.Adapter<ViewHolder>(){

private var items: ArrayList<Topic>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                viewType, parent, false
            )
        )
}

 /**
  * A list of 10 topics reports 6, so positions 6 to 9 are never bound. A null list reports 0.
  */
 override fun getItemCount(): Int = getSize(items?.size?:0)

    fun setItems( items: ArrayList<Topic>?) { this.items=items  }

    fun getItems(): ArrayList<Topic> { return  items!! }

    fun updateItem( item: Topic, position: Int) {
        // Replaces in place, so position must already exist in the list. The whole list is then
        // redrawn.
        items!!.set(position,item)
        notifyDataSetChanged()
    }
    /**
     * Returns the same layout resource id for every position, which onCreateViewHolder receives as
     * viewType and inflates.
     */
    override fun getItemViewType(position: Int): Int { return  layout }
    private fun getObjForPosition(position: Int): Topic { return  items!![position] }

    override fun onBindViewHolder(viewHolderHome: ViewHolder, position: Int) {
                  viewHolderHome.bind(getObjForPosition(position),viewModel,position)
    }

    // Shows at most six items.
    private fun getSize(size:Int): Int{
        return when {
            size == 0 -> 0
            1 <= size && size < 7 -> size
            else -> 6
        }
    }

}
