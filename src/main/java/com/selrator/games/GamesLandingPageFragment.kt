/*
 * Shows the games in a vertical RecyclerView, or an error message when there are none. The
 * controller, games and VWO helper come through the constructor when the fragment is built in
 * code. After a re-creation, onCreate takes the first two from the application. onViewCreated then
 * binds the views, applies the font and empty state, fills the list and sets the background.
 */
package com.selrator.games

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrator.IMainApp
import com.selrator.MainAppController
import com.selrator.config.AppConfig
import com.selrator.maincontroller.R
import com.utils.Utils
import com.fensaza.VwoFmeHelper
import com.evrerel.flagship.features.viewModel.GameModel
import com.evrerel.text.TypefaceCache

class GamesLandingPageFragment(
    private var controller: MainAppController?,
    private var gamesList: List<GameModel>?,
    private val vwoFmeHelper: VwoFmeHelper
) : Fragment() {

    /** For the fragment manager, which re-creates the fragment on restore; onCreate fills the rest. */
    constructor() : this(null, null, VwoFmeHelper)

    private lateinit var noGamesErrorMessageTV: TextView
    private lateinit var gamesRecyclerRV: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A re-created fragment takes the controller and games from the app, as the main activity
        // does.
        val app = requireActivity().application as IMainApp
        if (controller == null) controller = app.mainAppController
        // orEmpty turns a missing games list into an empty one, so later code only has to handle
        // the empty case, never null.
        if (gamesList == null) gamesList = (app.configManager.appConfig as AppConfig).games.orEmpty()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_games_landing_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, because setUpUI and the recycler setup read the lateinit views it
        // assigns, and reading them unset throws.
        setUpViews(view)
        setUpUI()
        setUpRecyclerView(view)
        Utils().setEdgeToEdgeBackground(
            view,
            ContextCompat.getColor(requireContext(), R.color.sections_menu_background)
        )
    }

    private fun setUpViews(v: View) {
        noGamesErrorMessageTV = v.findViewById(R.id.TV_no_games_error_message)
        gamesRecyclerRV = v.findViewById(R.id.RV_games_recycler)
    }

    private fun setUpUI() {
        val myFont =
            TypefaceCache.getTypeface(
                requireContext(),
                resources.getString(R.string.game_item_description_font)
            )
        noGamesErrorMessageTV.typeface = myFont

        // With one or more games, visibility is left as inflated and the list is shown.
        if (gamesList!!.isEmpty()) {
            gamesRecyclerRV.visibility = View.GONE
            noGamesErrorMessageTV.visibility = View.VISIBLE
        }
    }

    private fun setUpRecyclerView(v: View) {
        val rv = v.findViewById<RecyclerView>(R.id.RV_games_recycler)
        rv.layoutManager = LinearLayoutManager(requireContext())
        // controller!! throws if neither the constructor nor the application supplied a
        // controller.
        val adapter = GamesLandingRecyclerAdapter(gamesList!!, controller!!, vwoFmeHelper)
        rv.adapter = adapter
    }
}
