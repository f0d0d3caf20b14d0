/*
 * Hosts one settings fragment, chosen by a string key in the launching intent's extras, under a
 * toolbar with a back button. doPostOnCreate reads the title and the key, and loadFragment maps
 * the key to a fragment and swaps it into the container view. setupToolbar applies the same stored
 * title and tints the back icon. Every step catches any Throwable, wraps it in a ContentException
 * tagged with TAG and reports it to NewsstandManager instead of throwing. loadContent has nothing
 * to fetch, so it signals the load callback at once.
 */
package com.sollario.readerui.activity

import android.graphics.PorterDuff
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.sollario.reader_sdk.activity.BaseToolbarActivity
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.automation.Fragment_Setting_ForceDeleteEditions
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.fragment.SettingsFragment
import com.sollario.readerui.fragment.settings.CacheSettingsFragment
import com.sollario.readerui.fragment.settings.DownloadSettingsFragment

open class PSContainerActivity : BaseToolbarActivity() {

    companion object {
        /**
         * Extra keys the launcher must use: ARGS_TARGET holds one of the keys matched in
         * loadFragment, and ARGS_TITLE holds the toolbar text.
         */
        const val ARGS_TARGET: String = "fragmentToContain"
        const val ARGS_TITLE: String = "activityTitle"
        const val TAG: String = "PSContainerActivity"
    }

    /**
     * Holds the last fragment picked by loadFragment; it stays null until a known key is loaded.
     */
    var mFragment: Fragment? = null
    protected var mTitle: String? = null

    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        try {
            intent.extras?.let {
                //Get Title Argument
                mTitle = it.getString(ARGS_TITLE)
                // The title is also set here, as well as in setupToolbar, so it shows even if the
                // toolbar was set up before mTitle was read.
                supportActionBar?.title = mTitle

                //Get Target Fragment
                val target: String? = it.getString(ARGS_TARGET)
                // A missing, empty or whitespace-only target loads nothing, so the container stays
                // empty.
                if(!target.isNullOrBlank()) {
                    loadFragment(target)
                }
            }
        } catch (e: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = e
            NewsstandManager.reportError(ce)
        }
    }

    override fun setupToolbar(shouldUpdate: Boolean) {
        super.setupToolbar(shouldUpdate)
        try {
            //Setup Title
            supportActionBar?.title = mTitle
            supportActionBar?.setDisplayShowTitleEnabled(true)

            //Add Back Button
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)

            //Color Back Icon
            if (mToolbar.navigationIcon != null) {
                // SRC_ATOP paints the back-button colour over only the icon's opaque pixels, so
                // its shape is kept.
                mToolbar.navigationIcon?.setColorFilter(
                        ContextCompat.getColor(this, R.color.ps_defaults_backButton),
                        PorterDuff.Mode.SRC_ATOP)
            }
        } catch (e: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = e
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Maps a key to a new fragment instance, for example "autoDelete" to
     * Fragment_Setting_ForceDeleteEditions. An unknown key leaves mFragment unchanged: on a first
     * call nothing is committed, and on a later call the previously picked fragment is committed
     * again.
     */
    protected fun loadFragment(targetFragment: String) {
        try {
            //Check for Custom Target
            when(targetFragment) {
                "downloadOptions" -> { mFragment = DownloadSettingsFragment() }
                "autoDelete" -> { mFragment = Fragment_Setting_ForceDeleteEditions() }
                "cacheOptions" -> { mFragment = CacheSettingsFragment() }
                "settings" -> { mFragment = SettingsFragment() }
            }

            //Double Check Fragment Exists
            if (mFragment != null) {
                mFragment?.let {
                    // replace removes whatever fragment is already in the container before adding
                    // the new one.
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.ps_container_fragmentTarget, it)
                            .commit()
                }
            }
        } catch (e: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = e
            NewsstandManager.reportError(ce)
        }
    }

    @LayoutRes
    override fun getLayout(): Int {
        // This layout must contain ps_container_fragmentTarget, which loadFragment fills.
        return R.layout.ps_activity_container
    }

    /**
     * Nothing is fetched here, so the callback is told at once that loading has finished.
     */
    override fun loadContent() {
        try {
            //Call Finished Loading Method
            mContentLoadCallback?.loaded(false)
        } catch (e: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = e
            NewsstandManager.reportError(ce)
        }
    }
}
