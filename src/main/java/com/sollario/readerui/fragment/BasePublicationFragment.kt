/*
 * Shows a publication's archive of editions, optionally narrowed to one day picked in a Material
 * date picker. The chosen day and the current latest edition are saved through the reader SDK's
 * preference manager. loadArchive rebuilds the adapter items from that saved value: editions dated
 * on or before the day, with the saved latest edition placed first. Picking a past day saves the
 * value and calls downloadPubGroups with it. Picking today, or a swipe refresh, clears the value
 * and downloads with no date. loadPublicationGroups registers an update listener that routes
 * edition changes to updateDownloads, which redraws the matching row; onDestroy removes that
 * listener, and failures are wrapped in ContentException and reported instead of thrown.
 */
package com.sollario.readerui.fragment

import android.util.Log
import android.widget.TextView
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.misc.DatePickerSetting
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.util.DateUtils
import com.sollario.utilities.NetworkUtils
import java.text.ParseException
import java.util.TimeZone

open class BasePublicationFragment: AbstractSimplifiedPublicationFragment() {

    /**
     * Set from the first archive entry only while no date is selected, then saved with each picked
     * date so the filtered list can still show it on top; swipe refresh clears it.
     */
    var mLatestEdition: ReaderEdition? = null


    /**
     * Only a day strictly before today's UTC midnight is applied. Picking today gives a timestamp
     * equal to todayTimestamp, so it takes the else branch and, because the formatted strings
     * match, refreshes as undated; any later day is only logged.
     */
    override fun handleDatePicked(
        btn1: TextView?,
        timestamp: Long?
    ) {
        if(btn1 != null && timestamp != null) {
            val date = DateUtils.convertMillisToDateWithSuffix(timestamp)
            val todayTimestamp = MaterialDatePicker.todayInUtcMilliseconds()
            if (timestamp < todayTimestamp) {
                btn1!!.text = date
                mDateTimestamp = timestamp
                // The saved setting holds the chosen day, the moment it was saved and the latest
                // edition, keyed by the single publication id that loadArchive reads back.
                val setting = DatePickerSetting()
                setting.dateTimestamp = timestamp
                setting.timestamp = System.currentTimeMillis()
                setting.latestEdition = mLatestEdition
                ReaderManagerInstance.getInstance().preferenceManager.setDatePickerValue(
                    mNewsstandManager?.mSinglePublicationId,
                    setting
                )

                // Uses the value assigned just above, so the download and the saved setting agree
                // on the day.
                mNewsstandManager?.downloadPubGroups(mDateTimestamp)
            } else {
                // Compares formatted text rather than raw millis, so any timestamp that formats as
                // today counts as today.
                if (date == DateUtils.convertMillisToDateWithSuffix(todayTimestamp)) {
                    handleSwipeRefresh()
                } else {
                    Log.d(
                        javaClass.simpleName,
                        "handleDatePicked: date is in the future"
                    )
                }
            }
        }
    }

    /**
     * The picker opens on the applied date, or today if none. The range ends today and starts at
     * the manager's start timestamp when one is set, so future days cannot be chosen in the
     * dialog.
     */
    override fun showDatePicker(btn1: TextView?,
                       btn2: TextView?) {
        try {
            val startTimestamp = mNewsstandManager?.datePickerStartTimestamp
            val todayTimestamp = MaterialDatePicker.todayInUtcMilliseconds()
            val startFormattedDate = mDateTimestamp ?: todayTimestamp
            //Build constraints.
            val calendarConstraints =
                CalendarConstraints.Builder()
                    .setEnd(todayTimestamp)

            //Overwrite start if set.
            startTimestamp?.let { date ->
                calendarConstraints.setStart(date)
            }

            val builder = MaterialDatePicker.Builder.datePicker()
                .setSelection(startFormattedDate)
                .setTitleText("Select date")
                .setTheme(R.style.ThemeMaterialCalendar)
                .setCalendarConstraints(calendarConstraints.build())
            val picker = builder.build()
            // Only the positive button changes anything; the negative, cancel and dismiss
            // listeners do nothing.
            picker.addOnPositiveButtonClickListener { timestamp ->
                handleDatePicked(btn1, timestamp)
            }
            picker.addOnNegativeButtonClickListener {
            }
            picker.addOnCancelListener {
            }
            picker.addOnDismissListener {
            }
            //Show date picker dialog.
            picker.show(childFragmentManager, "archive_datepicker")
        } catch (e: Exception) {
            // A failure while building or showing the picker is reported, and no dialog appears.
            NewsstandManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e)
            )
        }
    }

    /**
     * Clears the selected date, the latest edition and the saved setting before downloading, so
     * the following loadArchive finds no saved value and lists the whole archive.
     */
    override fun handleSwipeRefresh() {
        mDateTimestamp = null
        mLatestEdition = null
        ReaderManagerInstance.getInstance().preferenceManager.setDatePickerValue(
            mNewsstandManager?.mSinglePublicationId,
            null
        )
        mNewsstandManager?.downloadPubGroups()
    }

    override fun onResume() {
        super.onResume()
        try {
            useGridArchive()
            // loadArchive sets justLoaded after filling the adapter, so the first resume after a
            // load skips this scan. Later resumes redraw every row whose edition the edition
            // manager reports as in progress.
            if (!justLoaded
                && (mArchiveAdapter != null)
            ) {
                // Local non-null copy of the adapter; the loop below still reads items through the
                // property.
                val mArchiveAdapter = mArchiveAdapter ?: return

                val totalCount = mArchiveAdapter.itemCount
                //Update downloading state on resume.
                if (totalCount > 0) {
                    //Grab edition manager.
                    val editionManager = ReaderManagerInstance.getInstance()?.editionManager

                    //Evaluate all entries.
                    for (i in 0 until totalCount) {
                        val edition: ReaderEdition? = this.mArchiveAdapter?.items?.get(i)
                        if (edition != null) {
                            if (editionManager?.isInProgress(edition.editionGuid) == true) {
                                mArchiveAdapter.notifyItemChanged(i)
                            }
                        }
                    }
                }
            }
            justLoaded = false
        } catch (t: Throwable) {
            val e = ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName,
                t
            )
            NewsstandManager.reportError(e)
        }
    }

    /**
     * Does nothing for a null group. The listener is set before the archive loads, and updates
     * that are not ReaderEdition become null through the safe cast, which updateDownloads ignores.
     */
    override fun loadPublicationGroups(publications: PublicationGroup?) {
        try {
            if (publications != null) {
                mNewsstandManager?.setUpdatesListener { collection ->
                    try {
                        updateDownloads(collection as? ReaderEdition)
                    } catch (t: Throwable) {
                        val e = ContentException(
                            ContentException.Reason.EXCEPTION,
                            NewsstandFragment.TAG
                        )
                        e.internalException = t
                        NewsstandManager.reportError(e)
                    }
                }
                downloadsComplete()
                loadArchive()
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            e.internalException = t
            NewsstandManager.reportError(e)
        }
    }

    /**
     * Scans the adapter items for the first edition whose guid matches case-insensitively and
     * redraws only that row. Example: with three items and a match at index 1, it posts
     * notifyItemChanged(1) and stops. An empty list gives total = -1, so the loop never runs.
     * Without a handler the match is found but nothing is redrawn.
     */
    override fun updateDownloads(pageCollection: ReaderEdition?) {
        try {
            if (pageCollection != null
                && mArchiveAdapter != null
            ) {
                //Refresh archive adapter items regarding download handling.
                val archiveEditions: List<ReaderEdition?>? =
                    mArchiveAdapter?.items
                if (archiveEditions != null) {
                    val total = archiveEditions.size - 1
                    if (total >= 0) {
                        for (position in 0..total) {
                            val collection = archiveEditions[position]
                            val editionGuid = collection?.editionGuid
                            if (editionGuid != null && editionGuid.equals(
                                    pageCollection.editionGuid, ignoreCase = true
                                )
                            ) {
                                //Update view.
                                if (mHandler != null) {
                                    // The row is redrawn through mHandler, not inline. The index
                                    // is captured during the scan, so if the items are replaced
                                    // before the post runs, it refers to a row of the new list.
                                    mHandler!!.post {
                                        try {
                                            mArchiveAdapter?.notifyItemChanged(position)
                                        } catch (t: Throwable) {
                                            val e = ContentException(
                                                ContentException.Reason.EXCEPTION,
                                                NewsstandFragment.TAG
                                            )
                                            e.internalException = t
                                            NewsstandManager.reportError(e)
                                        }
                                    }
                                }
                                break
                            }
                            if (position == total) {
                                break
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            e.internalException = t
            NewsstandManager.reportError(e)
        }
    }

    /**
     * Needs an attached activity. An edition that is not downloaded while offline only shows the
     * blocked message. Otherwise the edition must pass the security manager's "Reader" access
     * check before it is loaded.
     */
    override fun handleLoadEdition(edition: ReaderEdition?) {
        try {
            val activity = activity ?: return
            if (edition != null
                && !edition!!.isDownloaded
                && !NetworkUtils.isConnected(activity)
            ) {
                showDownloadBlocked()
            } else {
                if (edition == null) return
                //Check publication level reader access.
                if (ReaderManagerInstance.getInstance().securityManager.hasAccess(
                        "Reader",
                        false,
                        edition.editionGuid,
                        edition.publicationId
                    )
                ) {
                    mNewsstandManager?.loadEdition(activity, edition)
                } else {
                    //Report the failed access check; load the edition if it succeeds later.
                    ReaderManagerInstance.getInstance().securityManager.notifyAccessCheckFailure(
                        ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS,
                        object : ISecurityCheckListener {
                            override fun success() {
                                mNewsstandManager?.loadEdition(activity, edition)
                            }

                            override fun failed(exception: ContentException?) {
                                //Ignore.
                            }
                        })
                }
            }
        } catch (e: Exception) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    NewsstandFragment.TAG,
                    e
                )
            )
        }
    }

    override fun loadArchive() {
        // The parent's loadArchive runs first; then this method replaces the adapter items.
        super.loadArchive()
        try {
            val showDatePicker = (mNewsstandManager?.showDatePicker ?: false)
            mArchiveAdapter?.setShowDatePicker(showDatePicker)

            var pubsList: MutableList<ReaderEdition>? = null
            if (showDatePicker) {
                val datePickerValue = ReaderManagerInstance.getInstance().preferenceManager
                    .getDatePickerValue(
                        mNewsstandManager?.mSinglePublicationId
                    )
                // Restores the applied date from storage, so it survives recreation of the
                // fragment until a refresh clears it.
                mDateTimestamp = datePickerValue?.dateTimestamp

                val todayTimestamp = MaterialDatePicker.todayInUtcMilliseconds()
                mDateTimestamp?.let { date ->
                    // Extract archive items to be displayed
                    mArchiveAdapter?.setDateFormatted(DateUtils.convertMillisToDateWithSuffix(date))
                    // Keeps editions whose parsed date is at or before the chosen UTC midnight. An
                    // edition dated on the chosen day parses to that same midnight and is kept;
                    // one dated the next day is dropped. A date that fails to parse, or parses to
                    // null, counts as today, so it is dropped whenever the chosen day is before
                    // today.
                    pubsList = mNewsstandManager?.mPublicationGroup?.mArchive?.filter {
                        val editionTimestamp = try {
                            //Force UTC on parser to ensure correct transformations.
                            it.dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
                            val timestamp = it.dateFormatter.parse(it.date)
                            timestamp?.time ?: todayTimestamp
                        } catch (e: ParseException) {
                            todayTimestamp
                        }
                        editionTimestamp <= date
                    }?.toMutableList()

                    // Add latest edition if available
                    datePickerValue?.latestEdition?.let {
                        // The latest edition is inserted ahead of the filtered past editions, so
                        // it stays first whatever day is chosen.
                        pubsList?.add(0, it)
                    }
                }

                // Load all editions in case something goes wrong
                if (pubsList == null) {
                    pubsList = mNewsstandManager?.mPublicationGroup?.mArchive
                }
            } else {
                pubsList = mNewsstandManager?.mPublicationGroup?.mArchive
            }

            // If there's no selected date, store latest edition
            if (mDateTimestamp == null && !pubsList.isNullOrEmpty()) {
                mLatestEdition = pubsList?.get(0)
            }

            //Update adapter items, then reattach the adapter on the view's thread.
            mArchiveAdapter?.items = pubsList?.toList()
            justLoaded = true

            // The adapter is attached on the container's own queue, after the items are set.
            mArchiveContainer?.post {
                mArchiveContainer?.adapter = mArchiveAdapter
            }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            e.internalException = t
            NewsstandManager.reportError(e)
        }
    }

    override val outputDateFormat: String? get() {
        // The manager's edition date format wins; the parent's value is used only when the manager
        // or its format is null.
        return mNewsstandManager?.mEditionDateFormat ?: super.outputDateFormat
    }

    /**
     * Each row click reads its position from the view's tag_metaPosition tag, looks up that item
     * and passes it to handleLoadEdition. Blocked rows show the download-blocked message. If
     * building the adapter fails, the error is reported and null is returned.
     */
    override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
        return try {
            ArchiveAdapter(
                getArchiveItemLayout(), getArchiveLoadingItemLayout(),
                { view ->
                    val positionTag = view.getTag(R.id.tag_metaPosition) as Int
                    val edition = mArchiveAdapter?.items?.get(positionTag)
                    handleLoadEdition(edition)
                }, {})
                .apply {
                    blockedClickHandler = {
                        try {
                            showDownloadBlocked()
                        } catch (t: Throwable) {
                            val e = ContentException(
                                ContentException.Reason.EXCEPTION,
                                NewsstandFragment.TAG
                            )
                            e.internalException = t
                            NewsstandManager.reportError(e)
                        }
                    }
                }
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            e.internalException = t
            NewsstandManager.reportError(e)
            null
        }
    }

    /**
     * The updates listener is removed before the parent's teardown, so the manager no longer calls
     * updateDownloads on this destroyed fragment.
     */
    override fun onDestroy() {
        try {
            mNewsstandManager?.setUpdatesListener(null)
        } catch (t: Throwable) {
            val e = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            e.internalException = t
            NewsstandManager.reportError(e)
        }
        super.onDestroy()
    }
}
