/*
 * Hosts YourNewsTopicFragment for editing topic selections and, on Back, reports whether the
 * selection differs from the one stored in preferences. The launching intent's extras become the
 * fragment's arguments. onBackPressed reads the fragment's topic list and saves both the old and
 * new selections when they differ. It then returns current_topics_count and topic_pref_change as
 * the result, which YourNewsOnBoardingActivity reads for request code 1.
 */
package com.dorbeza.activities

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dorbeza.R
import com.dorbeza.binding.TopicUtil
import com.dorbeza.fragments.YourNewsTopicFragment
import com.dorbeza.settings.PrefUtils
import com.dorbeza.util.EdgeToEdgeUtil
import com.main.paywall.PaywallHelper
import com.selrator.settings.BasePrefUtils
import com.evrerel.android.commons.util.Utils

class YourNewsTopicsActivity : AppCompatActivity() {

    private val TAG = YourNewsTopicsActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_news_topics)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val backBtn = toolbar?.findViewById<ImageView>(R.id.back)
        backBtn?.apply {
            setOnClickListener {
                onBackPressed()
            }
        }


        window.statusBarColor = resources.getColor(R.color.bar_topic_yournews)
        Utils.disablePhoneLandscape(this)
        addTopicsListFragment()
        EdgeToEdgeUtil().applyEdgeToEdge(this)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun addTopicsListFragment() {
        val mTopicListFragment = YourNewsTopicFragment()
        val extras = intent.extras
        // Forwards the launching intent's extras, which may be null, unchanged as the fragment's
        // arguments.
        mTopicListFragment.arguments = extras
        supportFragmentManager.beginTransaction().replace(R.id.content, mTopicListFragment)
            .commit()
    }

    override fun onBackPressed() {
        lateinit var selectedTopicList: ArrayList<String>
        val f: Fragment? = supportFragmentManager.findFragmentById(R.id.content)
        if (f is YourNewsTopicFragment) {
            // The view model's list holds every topic with its selection state;
            // getSelectedTopicsList reduces it to the selected entries as strings.
            val topicsList = f.viewModel.topicsList.value!!
            selectedTopicList = TopicUtil.getSelectedTopicsList(topicsList)
            TopicUtil.resetExpandIcon(topicsList)
        }

        // Sets the configured flag only for a logged-in user with at least one selection; the
        // inner check skips rewriting a flag that is already set.
        if (PaywallHelper.getInstance().isUserLoggedIn && selectedTopicList.size>0) {
            if (!BasePrefUtils.isYourNewsTopicsConfigured(this)) {
                BasePrefUtils.setYourNewsTopicsConfigured(this)
            }
        }

        val initSelectedTopics: ArrayList<String>? = PrefUtils.getPrefSelectedTopics(this)
        var isTopicSelectionChanged = false
        // Example: stored [a, b] and new [b, c] have the same size, but their intersection [b] has
        // 1 < 2 entries, so the selection counts as changed. The same entries in a different order
        // count as unchanged.
        if (initSelectedTopics!!.size != selectedTopicList.size) {
            isTopicSelectionChanged = true
        } else if (selectedTopicList.intersect(initSelectedTopics.toList()).toList().size < initSelectedTopics.size) {
            isTopicSelectionChanged = true
        }

        if (isTopicSelectionChanged) {
            // The previous selection is saved as the initial set before being overwritten, so both
            // stay in preferences.
            PrefUtils.setInitSelectedTopics(this, initSelectedTopics)
            PrefUtils.setPrefSelectedTopics(this, selectedTopicList)
        }
        // Both values go on this activity's own intent, which is then returned as the result data.
        intent.putExtra("current_topics_count", selectedTopicList.size)
        intent.putExtra("topic_pref_change", isTopicSelectionChanged)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }
}
