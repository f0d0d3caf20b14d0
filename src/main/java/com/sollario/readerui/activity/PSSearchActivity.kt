/*
 * Shows a search screen: a SearchFragment, optionally limited to one edition, under a navigation
 * bar whose header, footer and settings come from the search section of the config. setupArguments
 * stores a non-empty "arg_edition_id" extra, and doPostOnCreate hands that guid to the fragment,
 * so the guid must be stored before that copy. The activity also registers as an action observer.
 * It is added on create, enabled on resume, disabled on pause and removed on destroy, so it reacts
 * to actions only while in the foreground. Failures are wrapped in ContentException and reported
 * to NewsstandManager rather than thrown.
 */
package com.sollario.readerui.activity

import android.text.TextUtils
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.CustomToolbarActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericViewSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.fragment.SearchFragment

open class PSSearchActivity : CustomToolbarActivity(), IActionListener {

    companion object {
        private const val TAG = "PS_PSSearchActivity"
        /**
         * Exposes the private TAG to callers outside this class.
         */
        fun getTAG(): String {
            return TAG
        }
    }

    protected var mEditionGuid: String? = null
    protected var mSearchFragment: SearchFragment? = null

    override fun getLayout(): Int {
        return R.layout.ps_activity_search
    }

    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        try {
            //Assign Fragment
            mSearchFragment = getSearchFragment()
            // The guid is copied once, here; if no edition id was passed, the fragment receives
            // null.
            mSearchFragment?.mEditionGuid = mEditionGuid

            //Add Fragment
            mSearchFragment?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.ps_search_fragmentTarget, it).commit()
            }

            //Enable Action Observer
            ReaderManagerInstance.getInstance()
                ?.actionManager
                ?.addObserver(this)
        } catch (e: Throwable) {
            // Any failure while adding the fragment or registering the observer is reported, not
            // rethrown.
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = e
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Hook that lets subclasses supply their own SearchFragment subclass; it is called once per
     * doPostOnCreate.
     */
    protected open fun getSearchFragment(): SearchFragment {
        return SearchFragment()
    }

    override fun doPostOnResume(isInitialized: Boolean) {
        super.doPostOnResume(isInitialized)
        //Enable Action Observer
        ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(this)
    }

    /**
     * The observer is disabled before super.onPause so that no actions are handled while the
     * activity is leaving the foreground.
     */
    override fun onPause() {
        //Disable Action Observer
        ReaderManagerInstance.getInstance()?.actionManager?.disableObserver(this)
        super.onPause()
    }

    /**
     * Removal pairs with the addObserver call in doPostOnCreate.
     */
    override fun onDestroy() {
        //Remove Action Observer
        ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        super.onDestroy()
    }

    override fun setupHeader(shouldUpdate: Boolean) {
        //Config Navigation Bar
        try {
            //Ensure Nav Bar Created
            if (mHeaderNavBar == null) {
                // The view is looked up only once; later calls reuse the stored reference.
                mHeaderNavBar = findViewById<PSNavigationBarView>(R.id.navigationBar)
            }

            //Get Header Nav Bar
            val headerConfig = configHeaderNavBar
            // With a header config the shared setup builds the bar; otherwise the bar is marked
            // loaded and shown without a config.
            if(headerConfig != null) {
                setupHeaderNavBar(headerConfig, false, true)
            } else {
                //Show Nav Bar
                mHeaderNavBar?.setLoaded(true)
                hideNavBar(false)
            }
        } catch (e: Exception) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = e
            NewsstandManager.reportError(ce)
        }
    }

    override fun getConfigHeaderNavBar(): IConfigNavigationBar {
        return config.search.header
    }

    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        return config.search.footer
    }

    override fun getConfigSettings(): PSConfigGenericViewSettings? {
        //Return Search Settings
        return config.search.settings
    }

    /**
     * Only a non-empty "arg_edition_id" replaces mEditionGuid, so a missing or empty extra keeps
     * the current value.
     */
    override fun setupArguments() {
        super.setupArguments()
        try {
            intent?.let { intent ->
                intent.extras?.let {
                    val extraEditionId: String? = it.getString("arg_edition_id", null)
                    if (TextUtils.isEmpty(extraEditionId).not()) {
                        mEditionGuid = extraEditionId
                    }
                }
            }
        } catch (e: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = e
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * There is no content to fetch, so the callback is told at once that loading has finished.
     */
    override fun loadContent() {
        try {
            //Call loaded method
            mContentLoadCallback?.loaded(false)
        } catch (e: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = e
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Returns true only for actions it consumes: CLOSE_VIEW triggers a back press, and
     * NOT_SUPPORTED is passed back to the action manager together with this activity. Any other
     * name, a null action or an exception returns false.
     */
    override fun handleAction(action: Action?): Boolean {
        action?.let {
            try {
                when (it.name) {
                    Action.ActionName.CLOSE_VIEW -> {
                        //Back Pressed
                        onBackPressed()
                        return true
                    }
                    Action.ActionName.NOT_SUPPORTED -> {
                        //Handle Not Supported
                        ReaderManagerInstance.getInstance()
                            ?.actionManager
                            ?.handleNotSupported(this, action)
                        return true
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
                ce.internalException = e
                NewsstandManager.reportError(ce)
            }
            // Reached for unhandled action names and after a caught exception.
            return false
        }
        return false
    }
}
