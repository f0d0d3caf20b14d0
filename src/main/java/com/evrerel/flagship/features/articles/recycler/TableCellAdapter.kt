/*
 * Shows a fixed list of table cells in a RecyclerView, inflating one cell layout for every
 * position and handing each cell its model, the shared helper and the grid layout manager to bind
 * with.
 */
package com.evrerel.flagship.features.articles.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrerel.flagship.features.articles.models.TableCellModel
import com.evrerel.flagship.features.articles.recycler.holders.TableCellContentViewHolder
import com.lorvalor.android.articles.R

class TableCellAdapter(
    private val items: List<TableCellModel>,
    private val helper: RecyclerAdapterHelper,
    private val gridLayoutManager: GridLayoutManager,
) : RecyclerView.Adapter<TableCellContentViewHolder>() {

    /**
     * viewType is ignored because every cell uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableCellContentViewHolder =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.table_cell_view, parent, false)
            .let { view: View -> TableCellContentViewHolder(view) }

    override fun onBindViewHolder(holder: TableCellContentViewHolder, position: Int) =
        holder.bind(items[position], helper, gridLayoutManager)

    override fun getItemCount() = items.size
}
