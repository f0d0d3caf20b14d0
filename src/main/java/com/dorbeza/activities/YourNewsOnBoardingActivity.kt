/*
 * Shows the news-topic onboarding screen in one of two layouts, chosen by the launching intent's
 * "from_no_topics_screen" extra: one with a toolbar and an apply button, the other full-screen
 * with a skip link and a continue arrow. getIntentData must run before setContentView, because it
 * may request a no-title window and it sets showToolbar, which setUpViews and the skip-margin step
 * then read. The hosted landing fragment reports skip, submit and view-topics actions through the
 * listener methods. Viewing topics opens YourNewsTopicsActivity with request code 1, and the
 * change flag it returns is passed to the fragment's refreshList.
 */
package com.dorbeza.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dorbeza.R
import com.dorbeza.binding.TopicUtil
import com.dorbeza.fragments.NewsSubscriptionLandingFragment
import com.dorbeza.model.Topic
import com.dorbeza.settings.PrefUtils
import com.selrator.settings.BasePrefUtils
import com.evrerel.android.commons.util.Utils
import com.evrerel.flagship.features.sections.utils.UIUtils

class YourNewsOnBoardingActivity : AppCompatActivity(),
    NewsSubscriptionLandingFragment.OnFragmentInteractionListener {

    /**
     * Set only by getIntentData; when true, the toolbar layout is used and no top margin is given
     * to the skip link.
     */
    var showToolbar = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Has to come before setContentView, since requestWindowFeature only takes effect before
        // content is set.
        getIntentData()
        setContentView(R.layout.activity_your_news_onboarding)
        setUpViews()
        // Only the full-screen layout shows tvSkip, so only that layout needs the link pushed
        // below the status bar.
        if (!showToolbar) {
            setSkipButton(getStatusBarHeight())
        }
        Utils.disablePhoneLandscape(this)
    }

    private fun setUpViews() {
        val ivCityScape = findViewById<View>(R.id.cityscape) as ImageView
        val tvSkip = findViewById<View>(R.id.tvSkip) as TextView
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        val tvButtonText = findViewById<View>(R.id.btnText) as TextView
        val logo = findViewById<View>(R.id.for_you_logo) as ImageView

        if (showToolbar) {
            ivCityScape.visibility = View.GONE
            tvSkip.visibility = View.GONE
            toolbar.visibility = View.VISIBLE
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            toolbar.setNavigationOnClickListener { onBackPressed() }
            tvButtonText.text = resources.getString(com.selrator.maincontroller.R.string.tv_apply)
            logo.visibility = View.VISIBLE
            tvButtonText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            ivCityScape.visibility = View.VISIBLE
            tvSkip.visibility = View.VISIBLE
            toolbar.visibility = View.GONE
            tvButtonText.text = resources.getString(com.selrator.maincontroller.R.string.subscription_prompt_continue)
            tvButtonText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                com.selrator.maincontroller.R.drawable.ic_arrow, 0
            )
            // compoundDrawablePadding is in raw pixels, so this is 8 px, not 8 dp.
            tvButtonText.compoundDrawablePadding = 8
            logo.visibility = View.GONE
        }
        com.utils.Utils().adjustToolbar(toolbar)
    }


    private fun getIntentData() {
        // A missing extra defaults to false, which gives the full-screen skip layout.
        val isLaunchedFromNoTopicsScreen = intent.getBooleanExtra("from_no_topics_screen", false)
        if (isLaunchedFromNoTopicsScreen) {
            window.statusBarColor = resources.getColor(R.color.bar_topic_yournews)
            showToolbar = true
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // FLAG_LAYOUT_NO_LIMITS lets content draw under the status bar, which is why
            // setSkipButton offsets tvSkip by the status bar height.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
            showToolbar = false
        }
    }

    fun getStatusBarHeight(): Int {
        // Looks up the platform's status_bar_height dimen by name; getIdentifier returns 0 when it
        // is absent, which selects the fallback.
        var resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Example: a 72 px status bar with dpToPx(16f) giving 42 px yields a 114 px top margin;
        // without the resource, only dpToPx(32f) is used.
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId) + UIUtils.dpToPx(16f, resources)
        } else {
            UIUtils.dpToPx(32f, resources)
        }
    }


    private fun setSkipButton(height: Int) {
        val tvSkip = findViewById<View>(R.id.tvSkip) as TextView
        // The margin is written into the existing params object; this runs in onCreate, before the
        // first layout pass reads it.
        if (tvSkip.visibility == View.VISIBLE) {
            val layoutParams = tvSkip.getLayoutParams() as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(0, height, 0, 0)
        }
    }

    private fun navigateToMainScreen() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }

    override fun onSkipClicked() {
        // Skip stores the same onboarded preference as submit, then finishes so that Back does not
        // return here.
        PrefUtils.setPrefYourNewsOnBoarded(this)
        navigateToMainScreen()
        finish()
    }

    override fun onTopicsSubmitted(item: java.util.ArrayList<Topic>) {
        // Stores the onboarded flag, the configured flag and the selected topics before leaving,
        // whichever layout was shown.
        PrefUtils.setPrefYourNewsOnBoarded(this)
        BasePrefUtils.setYourNewsTopicsConfigured(this)
        PrefUtils.setPrefSelectedTopics(this, TopicUtil.getSelectedTopicsList(item))
        // Reads the extra again rather than using the field, with the same result. From the
        // no-topics screen, finishing just returns to the caller; otherwise MainActivity opens
        // with post_topic set.
        val showToolbar = intent.getBooleanExtra("from_no_topics_screen", false)
        if (!showToolbar) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("post_topic", true)
            intent.putExtra("from_no_topics_screen", false)
            startActivity(intent)
        }
        finish()
    }

    override fun onViewTopicsClicked(item: java.util.ArrayList<Topic>) {
        // The activity's own intent is kept, so onTopicsSubmitted still reads
        // from_no_topics_screen from it.
        val topicsIntent = Intent(this, YourNewsTopicsActivity::class.java)
        // The selection is saved before launch, because YourNewsTopicsActivity reads this
        // preference as the starting set it compares against on back.
        PrefUtils.setPrefSelectedTopics(this, TopicUtil.getSelectedTopicsList(item))
        // Request code 1 is the one matched in onActivityResult.
        startActivityForResult(topicsIntent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only request code 1 is handled, and resultCode is not checked.
        when (requestCode) {
            1 -> {
                val fragment =
                    supportFragmentManager.findFragmentById(R.id.interestlistFragment) as NewsSubscriptionLandingFragment
                // topic_pref_change is the flag YourNewsTopicsActivity puts on its result intent
                // in onBackPressed.
                fragment.refreshList(data!!.getBooleanExtra("topic_pref_change", false))
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
