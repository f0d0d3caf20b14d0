/*
 * Builds a settings screen as a RecyclerView list of SettingItem rows and acts on taps: switches
 * saved to a private SharedPreferences file, a dialog that sets the automatic cleanup interval,
 * and confirmations that clear cached editions or delete all bookmarks and downloaded editions.
 * setupViews stores the RecyclerView, and setupComponents then attaches a layout manager and a
 * SettingsAdapter filled by getSettingsItems. Row clicks come back through handleSettingClick,
 * which dispatches on the item id. Deleting everything is a chain of callbacks: getAllBookmarks,
 * then removeBookmarks, then deleteDownloadedEditions, which removes each edition and counts
 * callbacks down to close the shared mProgressDialog. Nearly every method catches failures, wraps
 * them in a ContentException tagged with TAG and reports them, so a failing step is reported and
 * skipped rather than thrown to the caller.
 */
package com.sollario.readerui.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.bookmarks.IBookmarkManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.activity.PSContainerActivity
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.SettingsAdapter
import com.sollario.readerui.component.model.SettingItem

/**
 *
 * SettingsFragment; Choice of options for Governing app settings and threshold values for automatic cache deletion
 *
 */
open class SettingsFragment : BaseFragment () {
    //Recyclerview
    protected open var mRecyclerView : RecyclerView?            = null       ;
    /**
     * Set by setupLayoutManager from the overridable getLayoutManager and then handed to
     * mRecyclerView.
     */
    protected open var mLayoutManager: RecyclerView.LayoutManager?     = null       ;
    /**
     * Created in setupAdapter and left null when no RecyclerView was found; every later use goes
     * through mAdapter?., so those calls then do nothing.
     */
    protected open var mAdapter      : SettingsAdapter?                = null       ;
    /**
     * Day counts read from R.array.forceClear_intValues; index i pairs with the i-th label of
     * R.array.forceClear_delayOptions. A value of -1 makes the first argument of
     * setPurgeTimeInDays false.
     */
    protected open var mDayValues    : IntArray?                       = null       ;
    //Dialog
    protected open var mForceClearOption = -1   ;
    /**
     * Shared by the clear-cache and delete-all flows; createProgressDialog puts a new dialog here
     * each time, so every show, progress or dismiss call acts on whichever dialog was created
     * last.
     */
    protected open var mProgressDialog : ProgressDialog?  = null  ;

    override fun onActivityCreated(savedInstanceState: Bundle?){
        super.onActivityCreated(savedInstanceState);

        // Read each time the activity is created. While this is still null, showAutoDeleteOptions
        // preselects nothing and treats any chosen value as -1.
        mDayValues = resources.getIntArray(R.array.forceClear_intValues);
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        try {
            // Marks every row as changed so the RecyclerView rebinds them all on resume; nothing
            // happens until setupAdapter has created mAdapter.
            mAdapter?.notifyDataSetChanged();
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }

    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            if (root != null){
                // The cast keeps null when the id is not in the layout, and setupComponents then
                // skips the layout-manager and adapter setup.
                mRecyclerView = root.findViewById(R.id.ps_settings_recyclerView) as RecyclerView?;
            }
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // Depends on setupViews having stored mRecyclerView earlier; the layout manager is
            // attached before the adapter.
            if (mRecyclerView != null) {
                setupLayoutManager()
                setupAdapter()
            }
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    protected open fun setupLayoutManager (){
        try {
            if(mRecyclerView != null){
                // getLayoutManager is open, so a subclass can supply a different manager without
                // changing this method.
                mLayoutManager = getLayoutManager()
                mRecyclerView?.layoutManager = mLayoutManager
            }
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    protected open fun getLayoutManager() : RecyclerView.LayoutManager{
        // Vertical, non-reversed list that uses the hosting activity as its context.
        return LinearLayoutManager(this@SettingsFragment.activity , LinearLayout.VERTICAL, false);
    }

    protected open fun setupAdapter() {
        try {
            if (mRecyclerView != null) {
                // The listener is built here and passed to the overridable getAdapter; a throw
                // from handleSettingClick is reported inside onClick and does not leave the click
                // dispatch.
                mAdapter = getAdapter(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        try {
                            handleSettingClick(view)
                        } catch (t : Throwable){
                            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
                            cex.setInternalException(t);
                            NewsstandManager.reportError(cex);
                        }
                    }
                });
                // getSettingsItems returns null after an outer failure, and that null is passed to
                // setItems unchanged.
                mAdapter?.setItems(getSettingsItems());
                mRecyclerView?.adapter = mAdapter
            }
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    protected open fun getSettingsItems() : List<SettingItem>? {
        try {
            // Rows are added in this order: auto download (behind a flag), cellular downloads,
            // cleanup interval, delete all (behind a flag), soft delete (behind a flag). The
            // NewsstandManager flags are read each time the list is built.
            var items: ArrayList<SettingItem> = ArrayList<SettingItem>()
            // The inner catch keeps the items added before a failure and still returns them; only
            // a failure outside it makes the method return null.
            try {
                if (NewsstandManager.includeAutoDownloadInSettings) {
                    // Switch row with no arrow; its state comes from the allowAutoDownload
                    // preference, and a switch change writes the new value back through
                    // toggleAllowAutoDownload. A null result from createSettingItem is simply not
                    // added.
                    createSettingItem(R.id.ps_settings_autoDownload,
                            R.drawable.ps_ic_settings_autodownload,
                            R.string.ps_settings_enableAutoDownload,
                            R.string.ps_settings_enableAutoDownload_desc,
                            showNextArrow = false,
                            isToggleSwitch = true,
                            isToggled = getEnabled("allowAutoDownload"),
                            togglesSwitchAction = { isChecked -> toggleAllowAutoDownload(isChecked)})?.let { items.add(it) };
                }

                // Same shape as the auto-download row but backed by the allowDownloadsOnCellular
                // key; this row is added without any flag check.
                createSettingItem(R.id.ps_settings_allowDownloadOnCellular,
                        R.drawable.ps_ic_settings_cellular,
                        R.string.ps_settings_allowCellular,
                        R.string.ps_settings_allowCellular_desc,
                        showNextArrow = false,
                        isToggleSwitch = true,
                        isToggled = getEnabled("allowDownloadsOnCellular"),
                        togglesSwitchAction = { isChecked -> toggleAllowCellularDownload(isChecked)} )?.let { items.add(it) };

                // Custom-text row whose text comes from the auto cleaner's selectedInterval, so it
                // shows the interval that showAutoDeleteOptions last stored.
                createSettingItem(R.id.ps_settings_downloadCleanup,
                        R.drawable.ic_delete_sweep,
                        R.string.ps_settings_downloadCleanup,
                        R.string.ps_settings_downloadCleanup_desc,
                        isCustomText = true,
                        customTextGetter = { var days = ReaderManagerInstance.getInstance().autoCleaner.selectedInterval.toString() ;
                            if(days.equals("-1", ignoreCase=true))
                            {
                                "Never"
                            }else{
                                // The comparison is made on the number's string form. Example:
                                // selectedInterval -1 gives the literal Never, while 14 gives "14
                                // " followed by the ps_settings_days string.
                                days + " " + this.getString(R.string.ps_settings_days)
                            }
                        })?.let { items.add(it) };

                if (NewsstandManager.includeDeleteAllInSettings) {
                    // Passes description 0 and showNextArrow false by position, so this row's
                    // mDescription is 0.
                    createSettingItem(R.id.ps_settings_deleteAllCache, R.drawable.ps_ic_downloads_delete, R.string.ps_settings_deleteAllCache, 0, false)?.let { items.add(it) };
                }

                if (NewsstandManager.includeClearCacheInSettings) {
                    // Soft delete uses the same delete icon; tapping it leads to promptClearCache,
                    // which asks before anything is cleared.
                    createSettingItem(R.id.ps_settings_softDeleteCache,
                            R.drawable.ps_ic_downloads_delete,
                            R.string.ps_settings_softDelete,
                            R.string.ps_settings_softDelete_desc,
                            false)?.let { items.add(it) };
                }

                // Drops spare ArrayList capacity; the list is not changed again before it is
                // returned.
                items.trimToSize();
            } catch (t : Throwable){
                var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
                cex.setInternalException(t);
                NewsstandManager.reportError(cex);
        }

            return items;
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
            return null
        }
    }

    protected open fun createSettingItem(id : Int ,
                                    icon : Int ,
                                    title : Int,
                                    description : Int = 0 ,
                                    showNextArrow: Boolean = true,
                                    isToggleSwitch: Boolean = false,
                                    isToggled: Boolean = false,
                                    togglesSwitchAction: ((Boolean) -> Unit)?= null ,
                                    isCustomText: Boolean = false,
                                    customTextGetter: (() -> String)? = null
    ) : SettingItem? {
        try {
            // Copies each argument onto a new SettingItem. With the defaults, the row is plain: it
            // has a next arrow, no switch and no custom text.
            var item: SettingItem = SettingItem();
            item.mId                  = id;
            // With this flag off, mIcon keeps whatever default SettingItem has and the icon
            // argument is ignored.
            if (NewsstandManager.useIconInSettings) {
                item.mIcon = icon;
            }

            item.mTitle               = title;
            item.mDescription         = description;
            item.showNextArrow        = showNextArrow;
            item.isToggleSwitch       = isToggleSwitch;
            item.isToggled            = isToggled;
            item.toggleSwitchAction   = togglesSwitchAction;
            item.isCustomText         = isCustomText;
            item.customTextGetter     = customTextGetter;

            return item;
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
            return null;
        }
    }

    protected open fun handleSettingClick (view : View?) {
        try {
            var position = -1;
            var item: SettingItem? = null;

            // The position is read from the view tag R.id.tag_metaPosition. A missing or non-Int
            // tag leaves -1, and the click is then ignored. Example: a tag of 2 selects the third
            // item of the adapter's list.
            var value = view?.getTag(R.id.tag_metaPosition);
            if (value is Int) {
                position = value
            }

            if (position != -1) {
                item = mAdapter?.getItems()?.get(position);
            }

            if (item != null) {
                // Dispatch uses the item's mId, not its position. The items built in
                // getSettingsItems carry neither the cache-options nor the download-options id,
                // and the two switch rows have no branch, so clicking a switch row does nothing
                // here.
                when (item.mId) {
                    R.id.ps_settings_cacheOptions -> showCacheOptions();
                    R.id.ps_settings_downloadOptions -> showDownloadOptions();
                    R.id.ps_settings_deleteAllCache -> promptDeleteAll();
                    R.id.ps_settings_downloadCleanup -> showAutoDeleteOptions();
                    R.id.ps_settings_softDeleteCache -> promptClearCache();
                }
            }
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    protected open fun promptClearCache(){
        try {
            // clearCache runs only after OK in promptUser; Cancel, or a missing activity, means
            // nothing is cleared.
            promptUser(R.string.ps_settings_softDelete_title, R.string.ps_settings_softDelete_message, {
                try {
                    clearCache()
                } catch (t: Throwable) {
                    var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
                    cex.setInternalException(t);
                    NewsstandManager.reportError(cex);
                }
            });
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    protected open fun clearCache() {
        try {
            // Two modes. With useNativeAppSettings off, the app deletes cached editions itself
            // behind a non-cancelable spinner. With it on, the user is sent to the system
            // app-details screen instead.
            if (!NewsstandManager.useNativeAppSettings) {
                createProgressDialog(getString(R.string.ps_settings_clearingCache), true);
                mProgressDialog?.show();

                // The spinner is dismissed on both success and failure; the returned collections
                // are not used.
                ReaderManagerInstance.getInstance().contentManager.deleteCachedEditions(object : IContentManager.IContentListListener<List<PageCollection>> {
                    override fun failed(cex: ContentException) {
                        NewsstandManager.reportError(cex);

                        try {
                            mProgressDialog?.dismiss();
                        } catch (t: Throwable) {
                            var cex = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            cex.setInternalException(t)
                            NewsstandManager.reportError(cex)
                        }
                    }

                    override fun deliverContent(pageCollections: List<PageCollection>?) {
                        try {
                            mProgressDialog?.dismiss();
                        } catch (t: Throwable) {
                            var cex = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            cex.setInternalException(t)
                            NewsstandManager.reportError(cex)
                        }
                    }
                })
            } else {
                // ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI built from this
                // activity's package name opens Android's app info page for the app.
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", activity?.packageName, null)
                startActivity(intent)
            }
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    protected open fun promptDeleteAll () {
        try {
            //prompts user to make sure they want to delete all content
            promptUser(R.string.ps_settings_deleteAll_title, R.string.ps_settings_deleteAll_message, {
                try {
                    // deleteAllContent runs only from the OK button of the confirmation dialog.
                    deleteAllContent()
                } catch (t: Throwable) {
                    var cex = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    cex.setInternalException(t)
                    NewsstandManager.reportError(cex)
                }
            });
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    protected open fun deleteAllContent() {
        try {
            //removes downloaded content
            createProgressDialog(getString(R.string.ps_settings_deleting_inProgress), true);
            // This indeterminate dialog stays up through the whole bookmark stage;
            // deleteDownloadedEditions later replaces it with a determinate one or dismisses it.
            mProgressDialog?.show();

            // Starts the asynchronous chain; this method returns before anything has been deleted.
            deleteBookmarks();
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    protected open fun createProgressDialog(message : String , indeterminate : Boolean ) {
        try {
            // Each call builds a new dialog and overwrites the field without touching the old one;
            // deleteDownloadedEditions dismisses the old dialog before calling this.
            mProgressDialog = ProgressDialog(activity);
            mProgressDialog?.setMessage(message);
            mProgressDialog?.isIndeterminate = indeterminate;
            // Non-cancelable, so Back or a tap outside cannot close it; only the flow's own
            // dismiss calls can.
            mProgressDialog?.setCancelable(false);
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    //Deletes all bookmarks, then the downloaded editions
    protected open fun deleteBookmarks() {
        try {
            // A null bookmark manager skips straight to edition deletion.
            var manager : IBookmarkManager? = ReaderManagerInstance.getInstance().bookmarkManager;
            if (manager != null) {
                manager.getAllBookmarks(object : IContentManager.IContentListListener<List<BaseReaderPage>> {
                    override fun failed(cex: ContentException) {
                        // A failed bookmark lookup is reported but does not stop the flow;
                        // editions are still deleted.
                        NewsstandManager.reportError(cex);
                        try {
                            deleteDownloadedEditions();
                        } catch (t : Throwable){
                            var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
                            cex.setInternalException(t);
                            NewsstandManager.reportError(cex);
                        }
                    }

                    override fun deliverContent(bookmarks: List<BaseReaderPage>?) {
                        try {
                            // A null or empty list means there is nothing to remove, so the flow
                            // goes straight to the editions.
                            if (bookmarks == null || bookmarks.isEmpty()) {
                                deleteDownloadedEditions()
                            } else {
                                var manager = ReaderManagerInstance.getInstance().bookmarkManager
                                if (manager != null) {
                                    // The removal result is not inspected: success and failure
                                    // both continue to deleteDownloadedEditions.
                                    manager.removeBookmarks(bookmarks, null, true, object : IContentManager.IContentListListener<List<BaseReaderPage>> {
                                        override fun failed(cex: ContentException) {
                                            try {
                                                deleteDownloadedEditions()
                                            } catch (t : Throwable){
                                                var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
                                                cex.setInternalException(t);
                                                ReaderManager.reportError(cex);
                                            }
                                        }

                                        override fun deliverContent(pages: List<BaseReaderPage>?) {
                                            try {
                                                deleteDownloadedEditions()
                                            } catch (t : Throwable){
                                                var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
                                                cex.setInternalException(t);
                                                ReaderManager.reportError(cex);
                                            }
                                        }

                                    })
                                }
                            }
                        } catch (t : Throwable){
                            var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
                            cex.setInternalException(t);
                            NewsstandManager.reportError(cex);

                            // After an unexpected throw in this callback, the flow still goes on
                            // to delete the editions.
                            deleteDownloadedEditions()
                        }
                    }
                })
            } else {
                deleteDownloadedEditions()
            }
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);

            // Same fallback at the outer level, so a failure while reaching the bookmark manager
            // still leads to edition deletion.
            deleteDownloadedEditions()
        }
    }

    protected open fun deleteDownloadedEditions () {
        try {
            val manager : IContentManager? = ReaderManagerInstance.getInstance().contentManager;
            if (manager != null) {
                // Fetches the stored edition list and removes the editions one by one. A failure
                // here only reports the error and closes the dialog.
                manager.getEditionListFromDb(true, object : IContentManager.IContentListListener<List<PageCollection>?> {
                    override fun failed(cex: ContentException) {
                        NewsstandManager.reportError(cex);

                        try {
                            mProgressDialog?.dismiss();
                        } catch (t : Throwable){
                            var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
                            cex.setInternalException(t);
                            NewsstandManager.reportError(cex);
                        }
                    }

                    override fun deliverContent(pageCollections: List<PageCollection>?) {

                        try {
                            if (pageCollections != null && !pageCollections.isEmpty()) {
                                // The dialog swap is posted through mUIHandler; if mUIHandler is
                                // null, the indeterminate dialog stays until the countdown below
                                // dismisses it.
                                if (mUIHandler != null) {
                                    mUIHandler?.post({
                                        try {
                                            mProgressDialog?.dismiss();
                                            // Replaces the spinner with a determinate dialog whose
                                            // max is the edition count; for example, 5 editions
                                            // give max 5.
                                            createProgressDialog(getString(R.string.ps_settings_deleting_inProgress), false);
                                            mProgressDialog?.max = pageCollections.size;
                                            mProgressDialog?.show();

                                        } catch (t: Throwable) {
                                            var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
                                            cex.setInternalException(t);
                                            NewsstandManager.reportError(cex);
                                        }
                                    });
                                }

                                // count starts at the number of editions, and each remove
                                // callback, success or failure, lowers it by one. Progress is set
                                // to the remaining count. Example with 3 editions: the callbacks
                                // leave 2, then 1, then 0, and at 0 the dialog is dismissed.
                                var count = pageCollections.size
                                for (collection: PageCollection in pageCollections) {
                                    // One remove call per edition guid. The calls are issued back
                                    // to back without waiting for earlier ones to finish.
                                    ReaderManagerInstance.getInstance().editionManager.remove(collection.getEditionGuid(), object : IContentManager.IContentListener<PageCollection> {
                                        override fun failed(cex: ContentException) {
                                            try {
                                                count--;
                                                if (mUIHandler != null) {
                                                    mUIHandler?.post({
                                                        // The posted block reads count when it runs, not
                                                        // when it was posted, because the lambda captures
                                                        // the variable itself.
                                                        mProgressDialog?.progress = count;
                                                        if (count < 1) { mProgressDialog?.dismiss(); }
                                                    })
                                                }

                                                // Both this direct dismiss and the posted one fire
                                                // once the count reaches zero; Dialog.dismiss
                                                // returns without effect when the dialog is no
                                                // longer showing.
                                                if (count < 1) {
                                                    mProgressDialog?.dismiss();
                                                }
                                            } catch (t: Throwable) {
                                                var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
                                                cex.setInternalException(t);
                                                ReaderManager.reportError(cex);
                                            }
                                        }

                                        // The success path lowers the count and updates the dialog
                                        // exactly as failed does, so the removal result does not
                                        // change the countdown.
                                        override fun deliverContent(pageCollection: PageCollection?) {
                                            try {
                                                count--;
                                                if (mUIHandler != null) {
                                                    mUIHandler?.post({
                                                        mProgressDialog?.progress = count;
                                                        if (count < 1) { mProgressDialog?.dismiss(); }
                                                    })
                                                }

                                                if (count < 1) {
                                                    mProgressDialog?.dismiss();
                                                }
                                            } catch (t: Throwable) {
                                                var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
                                                cex.setInternalException(t);
                                                ReaderManager.reportError(cex);
                                            }
                                        }
                                    })
                                }
                            } else {
                                // A null or empty edition list closes the spinner at once, which
                                // ends the flow.
                                mProgressDialog?.dismiss();
                            }
                        } catch (t : Throwable){
                            var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
                            cex.setInternalException(t);
                            NewsstandManager.reportError(cex);
                        }
                    }
                })
            }
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    //---------------Dialog option choices---------------
    protected open fun promptUser (title : Int , message : Int , confirmation: (() -> Unit)? = null){
        try {
            // Without an attached activity no builder is made, nothing is shown, and confirmation
            // never runs.
            var bldr: AlertDialog.Builder? = activity?.let {
                AlertDialog.Builder(it)
            }
            // OK dismisses the dialog and then invokes confirmation; Cancel is set as the neutral
            // button and only dismisses.
            bldr?.setTitle(title)?.setMessage(message)?.setPositiveButton(android.R.string.ok, { dialog, which ->
                dialog.dismiss()
                confirmation?.invoke();
            })?.setNeutralButton(android.R.string.cancel, { dialog, which ->
                dialog.dismiss()
            })?.show()
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    //---------------Open activities-----------------
    protected open fun showCacheOptions () {
        try {
            val cacheIntent = Intent(activity , PSContainerActivity::class.java);
            // PSContainerActivity receives the fragment key cacheOptions and a title, under the
            // extras fragmentToContain and activityTitle.
            cacheIntent.putExtra("fragmentToContain" , "cacheOptions");
            cacheIntent.putExtra("activityTitle" , getString(R.string.ps_settings_options_cache));
            activity?.startActivity(cacheIntent);
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    protected open fun showDownloadOptions () {
        try {
            val downloadsIntent = Intent(activity, PSContainerActivity::class.java);
            // Same container activity as showCacheOptions, with downloadOptions as the fragment
            // key.
            downloadsIntent.putExtra("fragmentToContain", "downloadOptions");
            downloadsIntent.putExtra("activityTitle", getString(R.string.ps_settings_options_downloads));
            activity?.startActivity(downloadsIntent);
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    protected open fun showAutoDeleteOptions () {
        try {
            var options = resources.getStringArray(R.array.forceClear_delayOptions);
            // With an empty label array, no dialog is shown.
            if (options.size > 0) {
                //Set up layout parameters
                val targetHeight = resources.getDimensionPixelSize(R.dimen.options_height);
                val pad = resources.getDimensionPixelSize(R.dimen.options_margin);
                val padHalf = resources.getDimensionPixelSize(R.dimen.options_halfMargin);

                //Create the dialog layout
                val formLayout = LinearLayout(activity);
                formLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                //Add radio buttons
                val formContainer = RadioGroup(activity);
                formContainer.orientation = LinearLayout.VERTICAL;
                formLayout.addView(formContainer);

                //Set layout parameters
                val childParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                childParams.leftMargin = pad * 2;
                childParams.rightMargin = childParams.leftMargin;
                formContainer.layoutParams = childParams;

                //Actual dialog
                val dialogBuilder = AlertDialog.Builder(requireActivity())
                // The layout that wraps the RadioGroup is the dialog's custom view, shown under
                // the message.
                dialogBuilder.setView(formLayout);
                dialogBuilder.setMessage(R.string.forceClear_dialog_message)
                dialogBuilder.setNegativeButton(android.R.string.cancel , { dialog, which ->
                    try {
                        dialog.dismiss();
                    } catch (t : Exception){
                        var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
                        cex.setInternalException(t);
                        NewsstandManager.reportError(cex);
                    }
                })

                dialogBuilder.setPositiveButton(android.R.string.ok , { dialog,which ->
                    try {
                        // -1 means no option is checked, so OK only closes the dialog and leaves
                        // the interval unchanged.
                        if (mForceClearOption == -1) {
                            dialog.dismiss()
                            return@setPositiveButton
                        }
                        // Indexes mDayValues by the checked button's tag. Example: if
                        // forceClear_intValues held 30 at index 2, checking the third button gives
                        // optionValue 30 and calls setPurgeTimeInDays(true, 30, false, null); a
                        // stored -1 gives (false, -1, false, null).
                        val optionValue = if (mDayValues != null) mDayValues?.get(mForceClearOption) else -1
                        ReaderManagerInstance.getInstance().autoCleaner.setPurgeTimeInDays(optionValue != -1, optionValue!!, false, null)
                        // Rebinds the rows so the cleanup row's text can show the new interval.
                        mAdapter?.notifyDataSetChanged()
                        dialog.dismiss()
                    } catch (t: Exception) {
                        var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
                        cex.setInternalException(t);
                        NewsstandManager.reportError(cex);
                    }
                })

                //The options themselves
                val buttonParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, targetHeight);
                buttonParams.leftMargin = pad;
                buttonParams.rightMargin = pad;
                // Each radio button's tag is its index i, and checking a button copies that index
                // into mForceClearOption.
                formContainer.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
                    try {
                        mForceClearOption =
                                group.findViewById<View>(checkedId).tag as Int
                    } catch (t: Exception) {
                        var cex = ContentException(ContentException.Reason.EXCEPTION, TAG);
                        cex.setInternalException(t);
                        NewsstandManager.reportError(cex);
                    }
                })

                // Buttons are added in array order, so child index, tag and label index all match.
                // The labels and mDayValues must therefore be in the same order.
                for (i: Int in 0 until options.size) {
                    val option = RadioButton(activity);
                    // Removes any text transformation, such as all-caps, that the button style may
                    // apply to the labels.
                    option.transformationMethod = null;
                    option.layoutParams = buttonParams;
                    option.gravity = Gravity.CENTER_VERTICAL;
                    option.setPadding(pad, padHalf, pad, padHalf);
                    option.setTag(i);
                    option.text = options?.get(i);
                    formContainer.addView(option);
                }

                val days = ReaderManagerInstance.getInstance().autoCleaner.selectedInterval;
                // mForceClearOption outlives the dialog but is recomputed here each time the
                // dialog opens. Example: selectedInterval 7, with 7 at index 1 of mDayValues,
                // selects index 1. A value missing from the array leaves -1, and nothing is
                // checked.
                mForceClearOption = if (mDayValues != null) mDayValues?.indexOf(days)!! else -1;
                if (mForceClearOption != -1) {
                    // check() fires the change listener above, which stores the same index from
                    // the button's tag. getChildAt needs the index to be below the number of
                    // labels.
                    formContainer.check(formContainer.getChildAt(mForceClearOption).id)
                }

                dialogBuilder.show();

            }
        } catch (t : Exception){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    protected open fun getAdapter(clickListener: View.OnClickListener): SettingsAdapter {
        // Open so a subclass can return its own adapter; the listener passed in routes row clicks
        // to handleSettingClick.
        return SettingsAdapter(clickListener)
    }

    /**
     * Layout resource handed to BaseFragment; setupViews looks up ps_settings_recyclerView in the
     * root view.
     */
    override fun getLayout(): Int = R.layout.ps_fragment_settings

    //---------------Store options-----------------
    protected open fun getEnabled(preferenceKey: String): Boolean {
        try {
            // Both switches share the private file newsstandSettingsFile; a missing key or a
            // missing activity reads as false.
            var preferences: SharedPreferences? = activity?.getSharedPreferences("newsstandSettingsFile", Context.MODE_PRIVATE);
            if (preferences != null) {
                return preferences.getBoolean(preferenceKey, false);
            }
        } catch (t: Throwable) {
            var cex = ContentException(ContentException.Reason.EXCEPTION, TAG)
            cex.setInternalException(t)
            NewsstandManager.reportError(cex)
        }
        return false
    }

    protected open fun toggleAllowAutoDownload(allowAutodownload : Boolean) {
        try {
            var preferences: SharedPreferences? = activity?.getSharedPreferences("newsstandSettingsFile", Context.MODE_PRIVATE);
            var editor: SharedPreferences.Editor? = preferences?.edit();
            editor?.putBoolean("allowAutoDownload", allowAutodownload);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later getEnabled already sees the new value.
            editor?.apply();
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    protected open fun toggleAllowCellularDownload(allowDownload : Boolean) {
        try {
            var preferences: SharedPreferences? = activity?.getSharedPreferences("newsstandSettingsFile", Context.MODE_PRIVATE);
            var editor: SharedPreferences.Editor? = preferences?.edit();
            // Writes allowDownloadsOnCellular, the key the cellular row reads through getEnabled.
            editor?.putBoolean("allowDownloadsOnCellular", allowDownload);
            editor?.apply();
        } catch (t : Throwable){
            var cex = ContentException(ContentException.Reason.EXCEPTION , TAG);
            cex.setInternalException(t);
            NewsstandManager.reportError(cex);
        }
    }

    companion object {
        /**
         * Tag attached to each ContentException this class reports.
         */
        val TAG: String = SettingsFragment::class.java.simpleName
    }

}
