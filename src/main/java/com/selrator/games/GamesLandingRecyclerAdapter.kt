/*
 * Feeds a fixed list of games to a RecyclerView. Each row is inflated from game_landing_item and
 * gets a holder that shares the adapter's controller and VWO helper. Rows are bound by position,
 * and the item count is the list size.
 */
package com.selrator.games

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selrator.MainAppController
import com.selrator.maincontroller.R
import com.fensaza.VwoFmeHelper
import com.evrerel.flagship.features.viewModel.GameModel

class GamesLandingRecyclerAdapter(
    private val items: List<GameModel>,
    private val controller: MainAppController,
    private val vwoFmeHelper: VwoFmeHelper
) : RecyclerView.Adapter<GamesLandingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GamesLandingViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.game_landing_item, parent, false)
        return GamesLandingViewHolder(view, controller, vwoFmeHelper)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: GamesLandingViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
