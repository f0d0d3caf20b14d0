/*
 * Hosts a newsstand view and a library view in one container and swaps between them when a radio
 * button is chosen. setupViews wires the radio group to handleRadioButtonClick,
 * newsstandManagerReady creates the library fragment, and updateContents picks which view to show
 * from mLastSelected before giving the library its publications map. Both switch methods record
 * the choice, replace the child fragment in ps_todaysPaper_fragmentTarget and, once the
 * transaction commits, load data from mNewsstandManager. The choice is saved to the bundle and
 * read back in onCreate, where mIgnoreFirstSet is armed to skip one newsstand switch after a
 * restore. Every step catches Throwable and passes it to NewsstandManager.reportError instead of
 * throwing.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.widget.PSCustomRadioGroup
import java.util.HashMap

/*
    The TodaysPaperFragment is similar to the NewsstandFragment in that it shows the newsstand (All publications)
    and includes a library view that shows publications broken down into mPublicationGroups.
    Internally it actually houses the NewsstandFragment and the LibraryFragment and just switches between them
    on radio button selection.
 */
open class TodaysPaperFragment : BasePaperFragment {
    /**
     * Set by the constructor as well as being handed to the base class.
     */
    override var mReadyListener: (() -> Unit)? = null
    protected open var mRadioGroupContainer: RelativeLayout? = null
    protected open var mRadioGroup: PSCustomRadioGroup? = null
    protected open var mLibrary: LibraryFragment? = null
    protected open var mSettingsButton : View? = null

    /**
     * Holds TAG_NEWSSTAND, TAG_LIBRARY or null, and it doubles as saved state; updateContents
     * treats null the same as the newsstand.
     */
    protected open var mLastSelected: String? = null
    /**
     * One-shot flag that handleRadioButtonClick reads and then clears.
     */
    protected open var mIgnoreFirstSet = false

    override fun getLayout() = R.layout.ps_fragment_todayspaper

    /**
     * JvmOverloads also emits a no-argument constructor, which the platform needs to recreate the
     * fragment; a recreated instance has a null listener.
     */
    @JvmOverloads
    constructor(readyListener : (() -> Unit)? = null) : super(readyListener) {
        mReadyListener = readyListener
    }

    override fun getSinglePublicationId()
        = mSinglePublicationId

    override fun getPublicationGroupId()
        = mPublicationGroupId

    /**
     * Returned by getSinglePublicationId and stays null unless a caller assigns it.
     */
    open var mSinglePublicationId:String? = null
    open var mPublicationGroupId:String? = null

    override fun onSaveInstanceState(outState: Bundle) {
        // The key must match the one read in onCreate, or the choice is lost across recreation.
        outState.putString("lastSelectedTag", mLastSelected)

        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            if (savedInstanceState != null) {
                // A bundle without the key yields null, so mIgnoreFirstSet becomes true because
                // null differs from TAG_LIBRARY.
                mLastSelected = savedInstanceState.getString("lastSelectedTag")
                // Arms the skip in handleRadioButtonClick for the first newsstand selection after
                // a restore, unless the library was shown, as then no restored newsstand selection
                // comes to clear it.
                mIgnoreFirstSet = mLastSelected != TAG_LIBRARY
            }
        }catch (e:Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
        }

        // Restoring first means both fields are already set when the base class's onCreate runs.
        super.onCreate(savedInstanceState)
    }

    override fun createPublicationFragment(): BasePublicationFragment? {
        return NewsstandFragment()
    }

    override fun updateContents(publications: PublicationGroup?, publicationsMap: HashMap<String, ReaderEdition>?) {
        try {
            // Example: a restored value of "LibraryFragmentTag" shows the library; a first launch
            // (null) shows the newsstand.
            if (mLastSelected == null || mLastSelected == TAG_NEWSSTAND) {
                switchToNewsstand()
            } else {
                switchToLibrary()
            }

            // The library is fed even while the newsstand is shown, so it has data if the user
            // switches later; this is a no-op until newsstandManagerReady has created mLibrary.
            mLibrary?.loadPublicationGroups(publicationsMap)
        }catch (e:Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
        }
    }

    override fun newsstandManagerReady() {
        super.newsstandManagerReady()

        try {
            //Create the library fragment now that the newsstand manager is ready
            mLibrary = createLibraryFragment()
        }catch (e:Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
        }
    }

    protected open fun createLibraryFragment() : LibraryFragment? {
        try {
            (childFragmentManager.findFragmentByTag(TAG_LIBRARY) as? LibraryFragment)?.let {
                return it
            }
        }catch (e:Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
        }

        return LibraryFragment()
    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)

        try {
            setupRadioButtons(rootView)
            setupSettingsButton(rootView)

        }catch (e:Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
        }
    }

    protected open fun setupSettingsButton(rootView: View?){
        try {
            mSettingsButton = rootView?.findViewById(R.id.ps_todaysPaper_settingsButton)

            mSettingsButton?.let { settingsButton ->

                //Add a click handler and display the newsstand manager settings
                settingsButton.post {
                    mSettingsButton?.setOnClickListener {
                        openSettings()
                    }
                }
            }
        }catch (e:Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
        }
    }

    protected open fun openSettings(){
        try {
            // Nothing happens when no manager is set; activity is passed as is, even if the
            // fragment is detached.
            mNewsstandManager?.openSettings(activity)
        }catch (e:Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
        }
    }

    protected open fun setupRadioButtons(rootView: View?) {
        try {
            mRadioGroupContainer = rootView?.findViewById(R.id.ps_todaysPaper_radioGroupContainer)
            mRadioGroupContainer?.let { radioGroupContainer ->
                mRadioGroup = radioGroupContainer.findViewById(R.id.ps_todaysPaper_radioGroup)
                mRadioGroup?.let { radioGroup ->
                    radioGroup.shouldBoldChecked(true)

                    // The callback runs later, outside this method's try, so it carries its own
                    // catch.
                    radioGroup.addChangeListener { checkedId ->
                        try {
                            handleRadioButtonClick(checkedId)
                        }catch (e:Throwable){
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
                        }
                    }
                }
            }

        }catch (e:Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
        }
    }

    protected open fun handleRadioButtonClick(checkedId: Int){
        try {
            // Any id other than the two known buttons is ignored.
            if (checkedId == R.id.ps_todaysPaper_radioGroup_newsstand) {
                if(!mIgnoreFirstSet){
                    switchToNewsstand()
                }

                // Cleared on every newsstand selection, so only the first one is skipped. Example:
                // after a restore the group reports the newsstand check, so the switch is skipped
                // and updateContents does it instead; a later tap switches normally.
                mIgnoreFirstSet = false
            } else if (checkedId == R.id.ps_todaysPaper_radioGroup_library) {
                switchToLibrary()
            }
        }catch (e:Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
        }
    }

    protected open fun switchToNewsstand(){
        try {
            // Nothing happens while the base class has not provided mNewsstand.
            mNewsstand?.let { newsstand ->
                try {
                    // The manager is handed over before the commit so the child has it when it is
                    // attached.
                    newsstand.mNewsstandManager = mNewsstandManager

                    // Recorded before the transaction is committed, so a save before the commit
                    // callback runs still restores the newsstand.
                    mLastSelected = TAG_NEWSSTAND

                    childFragmentManager.beginTransaction()
                            .replace(R.id.ps_todaysPaper_fragmentTarget, newsstand, TAG_NEWSSTAND)
                            .runOnCommit {
                                try {
                                    //Make sure the newsstand has content data
                                    if (mNewsstandManager?.mPublicationGroup != null) {
                                        mNewsstand?.loadPublicationGroups(mNewsstandManager?.mPublicationGroup)
                                    }
                                }catch (e:Throwable) {
                                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
                                }
                            }.commit()
                } catch (e: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
                }
            }
        }catch (e:Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
        }
    }

    protected open fun switchToLibrary(){
        try {
            mLibrary?.let { library ->
                try {
                    // As with the newsstand, the manager is set before the fragment is attached.
                    library.mNewsstandManager = mNewsstandManager

                    // Recorded before the commit for the same reason as in switchToNewsstand.
                    mLastSelected = TAG_LIBRARY

                    childFragmentManager.beginTransaction()
                            .replace(R.id.ps_todaysPaper_fragmentTarget, library, TAG_LIBRARY)
                            .runOnCommit {
                                try {
                                    // The library takes the publications map rather than the group
                                    // the newsstand uses.
                                    if (mNewsstandManager?.mPublicationsMap != null) {
                                        mLibrary?.loadPublicationGroups(mNewsstandManager?.mPublicationsMap)
                                    }
                                }
                                catch (e:Throwable) {
                                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
                                }
                            }
                            .commit()
                } catch (e: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
                }
            }
        }catch (e:Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).apply { setInternalException(e) })
        }
    }

    companion object {
        /**
         * Used as the source label in every reported ContentException.
         */
        val TAG: String = TodaysPaperFragment::class.java.simpleName

        /**
         * These strings serve both as child fragment tags and as saved-state values, so changing
         * them breaks findFragmentByTag reuse and the restore of bundles saved earlier.
         */
        const val TAG_LIBRARY = "LibraryFragmentTag"
        const val TAG_NEWSSTAND = "NewsstandFragmentTag"
    }
}
