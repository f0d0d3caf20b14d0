/*
 * Shows a grid of the editions for one publication, filtered by a month chosen in a date picker.
 * The publication guid comes from the intent extras in doPostOnCreate. Each resume calls
 * loadArchive, which builds a "dd/MM/yy" date filter and asks the content manager for the
 * publication. The listener passes the result to updateList, which merges it into mEditions and
 * posts loadAdapter to build or refresh the ArchiveAdapter and its grid. Toolbar actions reach
 * handleAction; the date picker's OK button writes the picked fields into mFilterCalendar and
 * calls loadArchive again. The action observer is added in setupComponents, enabled on resume,
 * disabled on pause and removed on destroy.
 */
package com.sollario.readerui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.CustomToolbarActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericViewSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPublication
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.fragment.NewsstandFragment
import com.sollario.readerui.widget.PSItemOffsetDecoration
import com.sollario.utilities.NetworkUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Declared open, and every member is open or protected, so subclasses can replace single steps
 * such as the target layout, the adapter or the date handling.
 */
open class PSArchiveActivity : CustomToolbarActivity(), IActionListener {

    /**
     * Set from the PUB_GUID extra and set again by each loadArchive call; stays null when the
     * intent has no extras.
     */
    protected open var mPublicationGuid: String? = null

    /**
     * The list the adapter shows. The first non-null delivery is adopted as the same list object,
     * and later deliveries are merged into it in place.
     */
    protected open var mEditions: MutableList<ReaderEdition>? = null
    protected open var mArchiveAdapter: ArchiveAdapter? = null

    protected open var mRecyclerView: RecyclerView? = null

    /**
     * Built once on first use and then reused, so the picker keeps whatever the user last scrolled
     * to.
     */
    protected open var mDatePickerDialog: AlertDialog? = null
    protected open var mDatePicker: DatePicker? = null
    /**
     * The filter sent as ContentOptions.date. When it is null or empty, loadArchive fills it again
     * from mFilterCalendar.
     */
    protected open var mFilterDate: String? = null
    /**
     * Starts at the current time, so the first load filters on today's date.
     */
    protected open var mFilterCalendar: Calendar = Calendar.getInstance()
    /**
     * Values the picker has reported but not yet committed; -1 means the field was not touched
     * since the last clear.
     */
    protected open var mUpdatedYear = -1
    protected open var mUpdatedMonth = -1
    protected open var mUpdatedDay = -1

    override fun doPostOnCreate(isInFront: Boolean) {
        super.doPostOnCreate(isInFront)
        if (intent != null) {
            val bundle: Bundle? = intent.extras
            if (bundle != null) {
                mPublicationGuid = bundle.getString(PUB_GUID)
            }
        }
    }

    /**
     * Runs on every resume, so the list is fetched again whenever the activity comes back to the
     * front. That includes returning from a reader opened by onAdapterItemClicked.
     */
    override fun doPostOnResume(isInFront: Boolean) {
        super.doPostOnResume(isInFront)
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(this)
            loadArchive(mPublicationGuid)
        } catch (ex: Exception) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    /**
     * Shows the progress bar and starts an asynchronous publication request. On success the bar
     * stays visible until updateList's follow-up steps hide it; on failure the listener hides it.
     */
    protected open fun loadArchive(publicationGuid: String?) {
        try {
            mPublicationGuid = publicationGuid
            showProgressBar()

            val loadListener: IContentManager.IContentListener<ReaderPublication> = object: IContentManager.IContentListener<ReaderPublication> {
                override fun deliverContent(content: ReaderPublication?) {
                    updateList(content)
                }

                override fun failed(e: ContentException?) {
                    // The offline snackbar appears only for a connection error while the device
                    // reports no network. Every failure still goes to onContentException.
                    if ((e?.error == ContentException.Reason.CONNECTION_ERROR) && !NetworkUtils.isConnected(this@PSArchiveActivity)) {
                        showContentUnavailable()
                    }
                    onContentException(e)
                    hideProgressBar()
                }
            }

            // Fills the filter from mFilterCalendar. For example, day 5, month index 2 (Calendar
            // months count from zero) gives "05/03/" followed by the two-digit year.
            if (TextUtils.isEmpty(mFilterDate)) {
                updateSelectedMonth()
            }

            ReaderManagerInstance.getInstance()?.contentManager?.getPublication(
                ContentOptions().apply {
                    uniqueId = publicationGuid
                    downloaded = true
                    date = mFilterDate
                }, loadListener
            )

        } catch (ex: Throwable) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    /**
     * A null publication or one with an empty id gets the "Invalid publication" toast. Otherwise
     * its edition list, which may be null, goes to the merge below.
     */
    open fun updateList(publication: ReaderPublication?) {
        try {
            if (!TextUtils.isEmpty(publication?.id)) {
                updateList(publication?.editions)
            } else {
                hideProgressBar()
                PSUtils.displayToast(this@PSArchiveActivity, "Invalid publication", Toast.LENGTH_LONG)
            }
        } catch (ex: Throwable) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    /**
     * Merges by equals. With mEditions [A,B,C] and an incoming [B,C,D]: B and C are already
     * present, so they are removed from the incoming list, leaving [D]; A is missing from it, so A
     * is dropped from mEditions; D is then inserted. The incoming list is mutated, and a null
     * incoming list replaces mEditions with null.
     */
    open fun updateList(editions: MutableList<ReaderEdition>?) {
        try {
            var bUpdatedList = false
            if (mEditions == null || editions == null) {
                mEditions = editions
            } else {
                // Keyed only by position; the map is used only for its containsValue lookup.
                val mapEditions = ArrayMap<Int, ReaderEdition>()
                for (i in editions.indices) {
                    mapEditions[i] = editions[i]
                }

                val removedEditions = mutableListOf<ReaderEdition>()
                // Taken before the loop. mEditions is not changed inside the loop, so indexing
                // stays valid.
                var total = mEditions?.size ?: 0
                var edition: ReaderEdition?
                for (i in 0 until total) {
                    edition = mEditions?.get(i)
                    if (edition != null) {
                        if (mapEditions.containsValue(edition)) {
                            editions.remove(edition)
                        } else {
                            removedEditions.add(edition)
                        }
                    }
                }

                for (remEdition in removedEditions) {
                    mEditions?.remove(remEdition)
                    bUpdatedList = true
                }

                for (newEdition in editions) {
                    // Inserted at the front. The final order comes from the sort below whenever
                    // anything was added.
                    mEditions?.add(0, newEdition)
                    bUpdatedList = true
                }

                // Sorting uses ReaderEdition's natural order, reversed into descending order. It
                // runs only after a change, so the first delivered list and an unchanged list keep
                // their own order.
                if (bUpdatedList) {
                    mEditions?.sort()
                    mEditions?.reverse()
                }
            }

            // Elvis binds tighter than the comparison, so this reads (size ?: 0) <= 0. A null or
            // empty list ends with a toast and no adapter update.
            if ((mEditions == null) || (mEditions?.size ?: 0 <= 0)) {
                hideProgressBar()
                PSUtils.displayToast(this@PSArchiveActivity, "No editions", Toast.LENGTH_LONG)
            } else {
                // The adapter is built on the thread that mUiHandler serves, not on the thread
                // that delivered the content.
                mUiHandler.post{loadAdapter()}
            }
        } catch (ex: Throwable) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    /**
     * Does nothing until an adapter exists. Uses the configured archive column count when it is
     * positive; otherwise it uses the archive_horizontal_count resource, for example when the
     * configured count is 0. Only a missing resource is caught here; other exceptions reach the
     * caller.
     */
    protected open fun applyLayoutManager() {
        try {
            mArchiveAdapter?.let { _ ->
                val config = getConfig()
                val settings = config?.archive?.settings

                var columns = 0
                if (config != null && config.archive != null && settings != null) {
                    columns = if (settings.columns > 0) {
                        settings.columns
                    } else {
                        0
                    }
                }

                if (columns <= 0) {
                    columns = resources.getInteger(R.integer.archive_horizontal_count)
                }

                // A fresh GridLayoutManager is set on each call, so a column count changed by
                // rotation or configuration takes effect.
                mRecyclerView?.layoutManager = GridLayoutManager(this, columns)
                mArchiveAdapter?.notifyDataSetChanged()
            }
        } catch (ex: Resources.NotFoundException) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    /**
     * The adapter is created and attached to the RecyclerView only on the first call. The listener
     * passed to later calls is ignored.
     */
    protected open fun getAdapter(listener: View.OnClickListener): ArchiveAdapter? {
        if (mArchiveAdapter == null) {
            mArchiveAdapter = ArchiveAdapter(0, 0, listener, { }, null)
            mRecyclerView?.adapter = mArchiveAdapter
        }
        return mArchiveAdapter
    }

    /**
     * Reports loading finished without building the adapter, and reports errors through
     * NewsstandManager rather than ReaderManager.
     */
    override fun loadContent() {
        try {
            // NOTE: We load the adapter when we first receive the publication this time around
            mContentLoadCallback?.loaded(false)
        } catch (ex: Throwable) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            NewsstandManager.reportError(readerEx)
        }
    }

    /**
     * Items are set before applyLayoutManager, whose notifyDataSetChanged redraws the grid with
     * them.
     */
    protected open fun loadAdapter() {
        try {
            mArchiveAdapter = getAdapter(View.OnClickListener { v ->
                onAdapterItemClicked(v)
            })
            mArchiveAdapter?.setItems(mEditions)

            applyLayoutManager()

            mContentLoadCallback?.loaded(false)
        } catch (ex: Throwable) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    /**
     * Relies on the adapter tagging each item view with its index into mEditions; a view without
     * an Int tag is ignored.
     */
    protected open fun onAdapterItemClicked(v: View) {
        try {
            val position = v.getTag(R.id.tag_metaPosition)
            if (position is Int) {
                // Read before the reader-instance check below, so an index outside mEditions
                // throws even when the method would return early.
                val edition = mEditions?.get(position)

                // Opening an edition goes ahead only when the activity was loaded from a reader or
                // the manager uses a single reader instance.
                if (!mWasLoadedFromReader && ReaderManagerInstance.getInstance()?.useSingleReaderInstance != true) {
                    return
                }

                showProgressBar()
                ReaderManagerInstance.getInstance()?.loadReader(this, edition, ContentOptions().apply {
                    layoutId = getTargetLayoutId()
                }, object : ReaderLoadListener {
                    override fun failed(pcex: ContentException?) {
                        hideProgressBar()
                        onContentException(pcex)
                    }

                    override fun loaded() {
                        hideProgressBar()
                    }
                })
            }
        } catch (ex: Throwable) {
            // The inner catch reports a failure that happens while reporting the first error.
            try {
                val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                readerEx.setInternalException(ex)
                ReaderManager.reportError(readerEx)
            } catch (fex: Exception) {
                val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                readerEx.setInternalException(fex)
                ReaderManager.reportError(readerEx)
            }
        }
    }

    /**
     * The id of the container the reader is loaded into; subclasses may point it elsewhere.
     */
    protected open fun getTargetLayoutId(): Int {
        return R.id.reader_fragment_target
    }

    /**
     * Dialog and picker are built on the first call only. The picker is set from mFilterCalendar
     * at that point, and later openings reopen the same dialog with its last state. The inflated
     * layout's root must be a DatePicker, or the cast throws.
     */
    protected open fun showDatePicker(anchor : View) {
        try {
            if (mDatePickerDialog == null) {
                val builder = AlertDialog.Builder(anchor.context)

                if (mDatePicker == null) {
                    val dialogView: View = (anchor.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                        .inflate(R.layout.dialog_datepicker, null)

                    mDatePicker = dialogView as DatePicker
                }

                mDatePicker?.init(mFilterCalendar.get(Calendar.YEAR),
                    mFilterCalendar.get(Calendar.MONTH),
                    mFilterCalendar.get(Calendar.DAY_OF_MONTH)
                ) { view, year, monthOfYear, dayOfMonth ->
                    onSelectionDateChanged(view, year, monthOfYear, dayOfMonth)
                }

                // Months after the current one cannot be picked.
                mDatePicker?.maxDate = System.currentTimeMillis()

                // Hide the day spinner so only month and year can be picked
                val daySpinner = mDatePicker?.findViewById<View>(Resources.getSystem().getIdentifier("day", "id", "android"))
                if (daySpinner != null) {
                    daySpinner.visibility = View.GONE
                }

                builder.setView(mDatePicker)
                // Cancel does nothing, so values scrolled to before cancelling stay pending and
                // are applied by a later OK.
                builder.setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface?, which: Int -> }
                builder.setNeutralButton(getString(R.string.clear)) { dialog: DialogInterface?, which: Int ->
                    onDatePickerNeutralBtnSelected()
                }
                builder.setPositiveButton(getString(R.string.ok)) { dialog, which ->
                    onPositiveBtnClicked(dialog, which)
                }

                mDatePickerDialog = builder.create()
            }
            mDatePickerDialog?.show()
        } catch (ex: Exception) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    /**
     * Only records the values; nothing is filtered until OK is pressed.
     */
    protected open fun onSelectionDateChanged(datepicker: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        try {
            mUpdatedDay = dayOfMonth
            mUpdatedMonth = monthOfYear
            mUpdatedYear = year
        } catch (ex: Exception) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    /**
     * Only the fields the picker changed overwrite mFilterCalendar. The filter string is then
     * rebuilt and the archive is requested again with it.
     */
    protected open fun onPositiveBtnClicked(dialog: DialogInterface, which: Int) {
        try {
            if (mUpdatedYear != -1) {
                mFilterCalendar[Calendar.YEAR] = mUpdatedYear
            }

            if (mUpdatedMonth != -1) {
                mFilterCalendar[Calendar.MONTH] = mUpdatedMonth
            }

            if (mUpdatedDay != -1) {
                mFilterCalendar[Calendar.DAY_OF_MONTH] = mUpdatedDay
            }

            updateSelectedMonth()
            loadArchive(mPublicationGuid)
        } catch (ex: Exception) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    /**
     * Clears the filter string and the pending values but leaves mFilterCalendar and does not
     * reload. The next loadArchive fills the filter again from the unchanged calendar.
     */
    protected open fun onDatePickerNeutralBtnSelected() {
        try {
            mFilterDate = ""
            mUpdatedYear = -1
            mUpdatedMonth = -1
            mUpdatedDay = -1
        } catch (ex: Exception) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    protected open fun updateSelectedMonth() {
        try {
            // Locale.ENGLISH keeps the digits and format fixed whatever the device locale. The
            // result holds only digits and slashes, so the case-insensitive compare below acts as
            // a plain equality check.
            val date = SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(mFilterCalendar.getTime())
            if (!date.equals(mFilterDate, true)) {
                mFilterDate = date
            }
        } catch (ex: Exception) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    override fun setupViews() {
        super.setupViews()

        try {
            mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)

            // The grid's own size is declared fixed, so adapter changes don't trigger a re-measure
            // of the RecyclerView. The decoration adds the double_offset and quad_offset spacing
            // between items.
            mRecyclerView?.setHasFixedSize(true)
            mRecyclerView?.addItemDecoration(PSItemOffsetDecoration(
                resources.getDimensionPixelSize(R.dimen.double_offset),
                resources.getDimensionPixelSize(R.dimen.quad_offset),
                false
            ))

        } catch (ex: Throwable) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    override fun setupComponents() {
        super.setupComponents()

        try {
            // Registered once per creation. Resume and pause only switch it on and off, and
            // onDestroy removes it.
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(this@PSArchiveActivity)
        } catch (ex: Throwable) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    override fun setupToolbar(isLoadToolbar: Boolean) {
        super.setupToolbar(isLoadToolbar)

        try {
            // The header and footer are set up from the archive section of the config.
            setupHeaderNavBar(getConfigHeaderNavBar(), false, isLoadToolbar)
            setupFooterNavBar(getConfigFooterNavBar(), false, true)
        } catch (ex: Exception) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    override fun setupHeader(isLoadToolbar: Boolean) {
        try {
            if (mHeaderNavBar == null) {
                mHeaderNavBar = findViewById<PSNavigationBarView>(R.id.navigationBar)
            }

            val navigationBar = getConfigHeaderNavBar()
            if (navigationBar != null) {
                setupHeaderNavBar(navigationBar, false, false)
            } else {
                // With no header config, the bar is marked loaded and hidden so nothing waits on
                // it.
                mHeaderNavBar?.setLoaded(true)
                hideNavBar(false)
            }
        } catch (ex: Exception) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            NewsstandManager.reportError(readerEx)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        try {
            // Posted so the column count is reapplied after the RecyclerView has taken the new
            // configuration. Exceptions other than a missing resource thrown then fall outside
            // this try.
            mRecyclerView?.post {
                applyLayoutManager()
            }
        } catch (ex: Throwable) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    override fun onContentLoaded() {
        try {
            hideProgressBar()
        } catch (ex: Throwable) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
    }

    override fun onPause() {
        try {
            // Disabled before super.onPause so no action is handled while paused; doPostOnResume
            // enables it again.
            ReaderManagerInstance.getInstance()?.actionManager?.disableObserver(this)
        } catch (ex: Exception) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
        super.onPause()
    }

    override fun onDestroy() {
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this@PSArchiveActivity)
        } catch (ex:Throwable) {
            val readerEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            readerEx.setInternalException(ex)
            ReaderManager.reportError(readerEx)
        }
        super.onDestroy()
    }

    override fun getLayout(): Int {
        return R.layout.ps_activity_archive
    }

    /**
     * These three read the archive section of getConfig() and assume that section is present.
     */
    override fun getConfigHeaderNavBar(): IConfigNavigationBar {
        return getConfig().archive.header
    }

    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        return getConfig().archive.footer
    }

    override fun getConfigSettings(): PSConfigGenericViewSettings? {
        return getConfig().archive.settings
    }

    /**
     * Returns true for every non-null action, including unknown names and custom views other than
     * the date picker. It returns false only for a null action or when handling throws.
     */
    override fun handleAction(action: Action?): Boolean {
        if (action != null) {
            try {
                val actionName = action.name
                val params = action.params

                when (actionName) {
                    Action.ActionName.OPEN_CUSTOM_VIEW -> {
                        if ((params != null) && params.isNotEmpty()) {
                            val customView = params[Action.ActionParam.CUSTOM_VIEW]
                            // The view name is compared ignoring case, and the toolbar is used as
                            // the anchor whose context builds the dialog.
                            if ((customView is String) && "datePicker".equals(customView, true)) {
                                showDatePicker(mToolbar)
                            }
                        }
                        return true
                    }
                    Action.ActionName.CLOSE_VIEW -> {
                        onBackPressed()
                        Log.d(TAG, "Action: " + actionName)
                        return true
                    }
                    Action.ActionName.NOT_SUPPORTED -> {
                        ReaderManagerInstance.getInstance()?.actionManager?.handleNotSupported(this, action)
                        return true
                    }
                    else -> {
                        return true
                    }
                }
            } catch (ex: Throwable) {
                val pcEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                pcEx.setInternalException(ex)
                ReaderManager.reportError(pcEx);
            }
        }
        return false;
    }

    /**
     * Uses mContentView with !!, so a null view throws. That exception is reported through
     * NewsstandManager with the NewsstandFragment tag.
     */
    protected open fun showContentUnavailable() {
        try {
            val snackbar = Snackbar.make(mContentView!!, getString(R.string.error_access_notConnected), Snackbar.LENGTH_LONG)
            snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
            snackbar.show()
        } catch (ex : Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, ex))
        }
    }

    companion object {
        /**
         * Used as the source tag on every ContentException that this activity reports.
         */
        val TAG = PSArchiveActivity::class.java.simpleName

        /**
         * The intent extra key that doPostOnCreate reads the publication guid from.
         */
        const val PUB_GUID = "publicationGuid"
    }
}
