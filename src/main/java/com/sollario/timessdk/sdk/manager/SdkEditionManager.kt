/*
 * Deletes downloaded editions that are older than the configured number of days, along with their
 * saved reading positions. The cleaner reads download timestamps from a private preferences store
 * and collects the guids past the interval, or all of them when cleanup is forced. It removes
 * those timestamps and asks the content manager to delete the editions. Only after the content
 * manager delivers its result are the matching previously-opened entries and saved page references
 * cleared and the last viewed edition reset. The listener gets true on the early exits and on
 * delete failure, so a true result says the pass ended, not that anything was deleted.
 */
package com.sollario.timessdk.sdk.manager

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.automation.PSAutoCleanerAfterDays
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.component.listener.Listeners
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.util.Consts
import com.sollario.reader_sdk.util.PSUtils
import java.util.concurrent.TimeUnit
import java.util.function.Predicate

open class SdkEditionManager(mReaderManager: IReaderManager?) : PSAutoCleanerAfterDays(mReaderManager) {
    /**
     * Runs one cleanup pass over the stored timestamps. The content argument is not read here; the
     * guid list comes from the timestamp store.
     */
    override fun cleanUpDownloadedEditions(
        content: List<PageCollection?>?,
        listener: Listeners.SimpleResult<Boolean?>?
    ) {
        try {
            val context = ReaderManagerInstance.getInstance().getApplicationContext()
            // An interval of zero or below switches the age check off, and the pass just reports
            // true.
            if (selectedInterval > 0) {
                val prefs: SharedPreferences = context.getSharedPreferences(
                    "editionDownloadedTimeStamps",
                    Context.MODE_PRIVATE
                )
                // Keys are edition guids and values are download times in epoch milliseconds.
                // Values that are not Long are skipped and never selected for deletion.
                val editionTimestamps: Map<String, *> = prefs.getAll()
                if (!editionTimestamps.isEmpty()) {
                    val today = System.currentTimeMillis()
                    val cleanUp = ArrayList<String>()
                    for (entry in editionTimestamps.entries) {
                        val timestamp = entry.value
                        if (timestamp is Long) {
                            val diffInMs = today - (timestamp)
                            // With an interval of 7 days the limit is 604,800,000 ms. An edition
                            // downloaded 8 days ago (691,200,000 ms) is selected, but one exactly
                            // 7 days old is not, because the test is strictly greater. A forced
                            // cleanup selects every Long entry regardless of age.
                            if (diffInMs > TimeUnit.DAYS.toMillis(selectedInterval.toLong()) || isForceCleanup()) {
                                Log.w("Rowan", "Deletion required: " + entry.key)
                                cleanUp.add(entry.key)
                            } else {
                                //Has not made deletion quota, remove from deletion targets
                                mDeletionTargets.removeIf(Predicate{ collection ->
                                    collection.getId() == entry.key
                                })
                            }
                        }
                    }
                    cleanUp.trimToSize()

                    if (cleanUp.size > 0) {
                        // The toast is handed to the UI thread rather than shown directly, and it
                        // appears only in debug builds or forced runs.
                        if (Consts.isDebug || isForceCleanup()) {
                            PSThreadManager.getInstance().submitOnUiThread(Runnable {
                                PSUtils.displayToast(
                                    mApplication,
                                    "auto cleanup started: " + cleanUp.size
                                )
                            })
                        }
                        // Timestamps are removed before deletion is requested, so a guid is not
                        // selected again by a later pass even if the content manager fails. commit
                        // writes synchronously.
                        val editor = prefs.edit()
                        if (editor != null) {
                            for (guid in cleanUp) {
                                editor.remove(guid)
                            }
                            editor.commit()
                        }
                        writeCleanUpSettings(context)
                        val manager = ReaderManagerInstance.getInstance().getContentManager()
                        // Deletion is requested only from a PSContentManager, the type that
                        // provides deleteEditionsByGuid.
                        if (manager != null && manager is PSContentManager) {
                            val templateOptions = ContentOptions()
                            templateOptions.pageType = "template"
                            templateOptions.downloaded = true
                            // Results arrive through the listener below. The preference clean-up
                            // that depends on the deletion happens only in deliverContent.
                            manager.deleteEditionsByGuid(
                                cleanUp,
                                object : IContentManager.IContentListListener<MutableList<out PageCollection?>?> {

                                    override fun deliverContent(content: MutableList<out PageCollection?>?) {
                                        try {
                                            //Remove previously opened entries
                                            val prevOpenedIds = ArrayList<String>()
                                            val prevOpenedPrefs: SharedPreferences? =
                                                context?.getSharedPreferences("previouslyOpened", Context.MODE_PRIVATE)
                                            val internalPrefs = ReaderPreferences.getInternalPrefs()
                                            val prevOpenedKeys: Map<String, *>? = prevOpenedPrefs?.getAll()
                                            val prevOpenedDataKeys: Set<String>? = prevOpenedKeys?.keys
                                            // Previously-opened keys are matched by prefix, so for
                                            // guid abc both abc and abc_3 are collected. Each guid
                                            // is checked against every stored key.
                                            for (editionGuid in cleanUp) {
                                                if (prevOpenedDataKeys != null) {
                                                    for (prevOpenedDataKey in prevOpenedDataKeys) {
                                                        if (prevOpenedDataKey.startsWith(editionGuid)) {
                                                            prevOpenedIds.add(prevOpenedDataKey)
                                                        }
                                                    }
                                                }
                                            }

                                            if (prevOpenedPrefs != null) {
                                                val prevOpenedEditor = prevOpenedPrefs.edit()
                                                if (prevOpenedEditor != null) {
                                                    for (id in prevOpenedIds) {
                                                        val savedPageKey = id + "_savedPageRef"
                                                        // Both a stored -1 and the missing-key default of -1
                                                        // mean no saved page, so only values of 0 or more
                                                        // are removed, each with its own synchronous commit.
                                                        if (internalPrefs.getInt(savedPageKey, -1) > -1) {
                                                            val internalEditor = internalPrefs.edit()
                                                            if (internalEditor != null) {
                                                                internalEditor.remove(savedPageKey)?.commit()
                                                            }
                                                        }
                                                        prevOpenedEditor.remove(id)
                                                    }
                                                    prevOpenedEditor.commit()
                                                }
                                            }

                                            //Set last viewed edition to empty
                                            ReaderManagerInstance.getInstance()?.preferenceManager?.setLastViewedEdition(null)

                                            if (listener != null) {
                                                listener.result(true)
                                            }
                                        } catch (t: Throwable) {
                                            ReaderManager.reportError(
                                                ContentException(
                                                    ContentException.Reason.EXCEPTION,
                                                    PSAutoCleanerAfterDays.TAG,
                                                    t
                                                )
                                            )
                                        }
                                    }

                                    // A failed deletion is printed and still reported to the
                                    // listener as true. The timestamps removed earlier stay
                                    // removed.
                                    override fun failed(ex: ContentException?) {
                                        ex?.printStackTrace()
                                        if (listener != null) {
                                            listener.result(true)
                                        }
                                    }
                                },
                                templateOptions
                            )
                        }
                    } else {
                        if (listener != null) {
                            listener.result(true)
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.result(true)
                    }
                }
            } else {
                if (listener != null) {
                    listener.result(true)
                }
            }
        } catch (t: Throwable) {
            // Any failure in the pass is reported as a ContentException tagged with the cleaner's
            // TAG, and the listener still gets true.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    PSAutoCleanerAfterDays.Companion.TAG,
                    t
                )
            )
            if (listener != null) {
                listener.result(true)
            }
        }
    }
}
