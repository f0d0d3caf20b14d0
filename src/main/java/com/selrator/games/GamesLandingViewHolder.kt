/*
 * Binds one game row: it sets the fonts, title and description, makes the row and its arrow open
 * the game, and loads the image with Glide. When the helper marks the game as under test, it also
 * builds a VWO user context and tracks the event. It then asks VWO for the games flag and starts a
 * pulse animation if the pulse test is enabled. Because that answer arrives asynchronously and
 * holders are recycled, boundGame records the game currently shown so a late answer for an earlier
 * game is ignored.
 */
package com.selrator.games

import android.content.Context
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.main.paywall.PaywallHelper
import com.main.paywall.database.DataHelper
import com.selrator.MainAppController
import com.selrator.maincontroller.R
import com.ixtania.android_google_analytics.AnalyticsUtils
import com.fensaza.VwoFmeHelper
import com.fensaza.interfaces.IVwoListener
import com.fensaza.models.user.GetFlag
import com.fensaza.models.user.VWOUserContext
import com.evrerel.flagship.features.viewModel.GameModel
import com.evrerel.text.TypefaceCache

import java.util.HashMap
import java.util.Locale

class GamesLandingViewHolder(
    itemView: View,
    private val controller: MainAppController,
    private val vwoFmeHelper: VwoFmeHelper
) : RecyclerView.ViewHolder(itemView) {
    private val _context: Context = itemView.context
    private val gameTitle: TextView = itemView.findViewById(R.id.TV_game_item_title)
    private val gameDescription: TextView = itemView.findViewById(R.id.TV_game_item_description)
    private val gameImage: ImageView = itemView.findViewById(R.id.IV_game_item_image)
    private val openGameArrow: ImageView = itemView.findViewById(R.id.IV_game_item_open_arrow)
    private val gameItemBackground: ConstraintLayout = itemView.findViewById(R.id.CL_game_item_bg)
    private val analyticsUtils = AnalyticsUtils(_context)
    /**
     * Set at the start of every bind and compared by identity in the flag callback.
     */
    private var boundGame: GameModel? = null

    fun bind(game: GameModel) {
        boundGame = game
        // A recycled holder may still be pulsing for the game it showed before, so the animation
        // is cleared before the new game is bound.
        itemView.clearAnimation()
        //set font
        val titleFont =
            TypefaceCache.getTypeface(_context, _context.resources.getString(R.string.games_landing_title_font))
        val descriptionFont =
            TypefaceCache.getTypeface(_context, _context.resources.getString(R.string.game_item_description_font))
        gameTitle.typeface = titleFont
        gameDescription.typeface = descriptionFont

        gameTitle.text = game.gameTitle
        gameDescription.text = game.gameDescription
        setupOnClickListeners(game)

        // The placeholder covers both loading and failure, and the image corners are rounded with
        // a radius of 25 pixels.
        Glide.with(itemView.context)
            .load(game.gameImage)
            .placeholder(R.drawable.game_item_img_placeholder)
            .error(R.drawable.game_item_img_placeholder)
            .transform(RoundedCorners(25))
            .into(gameImage)

        // Checking the user experience from VWO. Check and execute VWO process if the game is valid for it.
        if(vwoFmeHelper.isGameUnderTest(game.gameTitle)) {
            executeVWOProcess(game)
        }
    }

    private fun setupOnClickListeners(game: GameModel) {
        openGameArrow.setOnClickListener {
            openGameWebView(game)
        }

        gameItemBackground.setOnClickListener {
            openGameWebView(game)
        }
    }

    private fun openGameWebView(game: GameModel){
        //track GA event
        analyticsUtils.trackGameTapped(game.gameTitle)
        openGame(game)
    }

    private fun openGame(game: GameModel) {
        val context = itemView.context
        controller.navigation.openWebView(
            context,
            game.gameTitle.uppercase(Locale.ROOT),
            game.gameUrl,
            null,
            "",
            true
        )
    }

    private fun executeVWOProcess(game: GameModel){
        //Creating the context for the user
        val vwoContext = VWOUserContext()
        val emailMap: MutableMap<String, Any> = HashMap()
        // The only custom variable is keyed by the helper's SUBSCRIBER key and holds the user's
        // premium access state from the paywall helper.
        emailMap[vwoFmeHelper.SUBSCRIBER] = PaywallHelper.getInstance().accessHelper.isPreminumUser

        // Falls back to the helper's NOUserIDFound value when no user is logged in, so the context
        // always carries an id.
        vwoContext.id = if (DataHelper.getLoggedInUser() != null)
            DataHelper.getLoggedInUser().userId
        else
                vwoFmeHelper.NOUserIDFound

        vwoContext.customVariables = emailMap

        vwoFmeHelper.trackGameVWOEvent(game.gameTitle, vwoContext)

        //Checking VWO if should apply pulse animation
        vwoFmeHelper.VWO_FME_INSTANCE?.getFlag(vwoFmeHelper.GAMES, vwoContext,
            object : IVwoListener {
                override fun onSuccess(data: Any) {
                    val gf = data as? GetFlag
                    // The identity check drops answers for a game this holder no longer shows; a
                    // failed cast of data also ends here without animating.
                    if (gf != null && boundGame === game) {
                        try {

                            if (vwoFmeHelper.isABTestEnabled(gf,
                                    vwoFmeHelper.PULSEGAME)) {

                                val animation = AnimationUtils.loadAnimation(itemView.context, R.anim.pulse)
                                itemView.startAnimation(animation)
                            }
                        } catch (e: Exception) {
                            Log.e(vwoFmeHelper.TAG,e.toString())
                        }
                    }
                }


                override fun onFailure(reason: String) {
                    Log.e(vwoFmeHelper.TAG,"Invalid Flag: "+reason)
                }
            })
    }
}
