/*
 * Data binding adapters that configure RecyclerViews and restyle buttons and text from values
 * bound in layouts. Each adapter runs whenever its bound value changes, so every branch sets the
 * background, colour or typeface explicitly rather than relying on the view's previous state.
 */
package com.dorbeza.binding

import android.widget.Button
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorbeza.R
import com.dorbeza.adapter.TopicsViewHolder
import com.dorbeza.adapter.ViewHolder
import com.evrerel.text.TypefaceCache

@BindingAdapter("setadapter")
fun setInterestAdapter(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<ViewHolder>) {
    // Lays the adapter out as a two-column grid; the layout manager is set before the adapter is
    // attached.
    recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
    recyclerView.adapter = adapter
}

@BindingAdapter("setcustomizeadapter")
fun setCustomizeAdapter(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<TopicsViewHolder>) {
    // Uses a single vertical list, unlike the grid in setInterestAdapter.
    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    recyclerView.adapter = adapter
}


@BindingAdapter("changebg")
fun changeSelectionBackground(view: TextView, isselected: Boolean) {
    if (isselected)
        view.background = AppCompatResources.getDrawable(view.context, R.drawable.selected_btn_state)
    else
        view.background = AppCompatResources.getDrawable(view.context, R.drawable.default_btn_state)

}

@BindingAdapter("changebtnbg12")
fun setBg(view: Button, count: Int) {
    // Three is the threshold, so a count of 2 gets the default drawable and a count of 3 or more
    // gets the selected one.
    if (count >= 3)
        view.background = AppCompatResources.getDrawable(view.context, R.drawable.selected_btn_state)
    else
        view.background = AppCompatResources.getDrawable(view.context, R.drawable.default_btn_state)
}

@BindingAdapter("changetxtcolor")
fun changeTxtColor(view: TextView, isselected: Boolean){
    if (isselected) {
        // Selected text is white in the semibold face; unselected text uses the colour resource
        // and the regular face.
        view.setTextColor(view.context.resources.getColor(com.evrerel.view.R.color.white))
        view.typeface = TypefaceCache.getTypeface(view.context, "OpenSans-SemiBold.ttf")
    } else {
        view.setTextColor(view.context.resources.getColor(R.color.btn_txt_selector))
        view.typeface = TypefaceCache.getTypeface(view.context, "OpenSans-Regular.ttf")
    }


}
