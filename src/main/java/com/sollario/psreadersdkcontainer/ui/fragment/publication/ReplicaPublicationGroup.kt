/*
 * Fetches the latest edition of each publication in the publication model and shows them as one
 * publication group. When the newsstand manager is ready, a download is queued and hooked to swipe
 * refresh; downloadListOfEditions sends the publication GUIDs as a POST feed request, and a
 * successful reply goes to convertToPublicationGroup. That method builds a group whose main entry
 * is the first publication's latest edition and whose archive holds every publication's latest
 * edition, stores it on mNewsstandManager, and passes it to updateContents.
 * newsstandFragmentCommitted later reloads the stored group, and shared preferences keep the last
 * cache buster for offline reuse.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.content.Context
import com.google.gson.Gson
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.model.LatestEditionsModel
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.fragment.SinglePublicationFragment
import com.sollario.readerui.fragment.TodaysPaperFragment
import com.sollario.readerui.fragment.UIBaseFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject

class ReplicaPublicationGroup: SinglePublicationFragment() {

    /**
     * Preferences file and key holding the cache buster of the last successful feed, read back
     * when the device is offline.
     */
    companion object {
        const val LAST_CHECKED_FILE = "lastCheckedFilePrefs"
        const val LAST_CHECKED_TIMESTAMP = "lastCheckedTimestamp"
    }

    /**
     * The swipe-refresh hook in newsstandManagerReady only takes effect because the fragment
     * created here is a GroupPublicationFragment.
     */
    override fun createPublicationFragment(): UIBaseFragment<ReaderEdition, PublicationGroup> {
        return GroupPublicationFragment()
    }

    override fun getPublicationGroupId(): String? {
       return null
    }

    override fun getSinglePublicationId(): String? {
        return null
    }

    /**
     * Pull-to-refresh and the first load both run downloadListOfEditions. The first load is posted
     * to the root view's queue, so it runs after this call returns rather than inside it.
     */
    override fun newsstandManagerReady() {
        super.newsstandManagerReady()
        try {
            (mNewsstand as? GroupPublicationFragment)?.swipeRefreshCalled = {
                downloadListOfEditions()
            }

            mRootView.post {
                downloadListOfEditions()
            }
        }
        catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Turns on the spinner, builds the URL and POST body, and requests the feed. Every path
     * through the listener turns the spinner off again.
     */
    protected fun downloadListOfEditions() {
        try {
            showRefreshing(true);

            val application = SdkManagerInstance.getInstance()?.readerManager?.applicationContext
            // Offline, reuse the last cache buster so the cached feed is hit
            val timeStamp: String = if (NetworkUtils.isConnected(application)) {
                System.currentTimeMillis().toString();
            }
            else {
                // The elvis fallback applies only when the context or preferences are null, not
                // when the key is missing, since getString then returns the given default.
                application?.getSharedPreferences(LAST_CHECKED_FILE, Context.MODE_PRIVATE)?.getString(
                    LAST_CHECKED_TIMESTAMP, "") ?: System.currentTimeMillis().toString();
            }

            // The PBID placeholder is removed because the publication ids travel in the POST body
            // instead.
            var url: String? = SdkManagerInstance.getInstance()?.readerManager?.applicationContext?.resources?.getString(R.string.ps_urls_latest_editions)
                ?.replace("{{{PBID}}}","")
                ?.replace("{{{CACHE_BUSTER}}}",timeStamp);

            //Post object
            val jsonArray = JSONArray()
            // With a null model or null items, the body is an empty JSON array.
            mPublicationModel?.items?.forEach { pub ->
                jsonArray.put(pub.pubGuid)
            }


            var options: ContentOptions? = ContentOptions()
            // POST request
            options?.httpRequestMethod = 1
            options?.postBody = jsonArray.toString()

            SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getFeed(url, options, object : IContentManager.IContentListener<Feed> {
                // A failed request clears the shown contents by passing nulls.
                override fun failed(exception: ContentException?) {
                    showRefreshing(false);
                    updateContents(null,null);
                }

                override fun deliverContent(content: Feed?) {
                    try {
                        showRefreshing(false);


                        // The timestamp is saved only after a delivery, so offline requests reuse
                        // the cache buster of a feed that actually arrived; commit writes
                        // synchronously.
                        application?.getSharedPreferences(LAST_CHECKED_FILE, Context.MODE_PRIVATE)?.edit()?.putString(
                            LAST_CHECKED_TIMESTAMP, timeStamp)?.commit()

                        // A null or empty reply leaves the current contents untouched.
                        if (content != null && content?.content != null && content?.content!!.length > 0){
                            convertToPublicationGroup(JSONObject(content?.content));
                        }
                    }
                    catch (t: Throwable){
                        t.printStackTrace()
                    }
                }
            });
        }
        catch (e: Throwable){
            e.printStackTrace();
        }
    }


    protected fun showRefreshing(isRefreshing: Boolean){
        try {
            // The flag is set inside a post to the layout, so the change runs from its message
            // queue rather than directly on the calling thread; failures there go to
            // NewsstandManager.reportError.
            mNewsstand?.mSwipeRefreshLayout?.post {
                try {
                    mNewsstand?.mSwipeRefreshLayout?.isRefreshing = isRefreshing;
                }
                catch (t: Throwable){
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TodaysPaperFragment.TAG).apply {
                        internalException = t
                    });
                }
            }
        }
        catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    protected fun convertToPublicationGroup(response: JSONObject?) {
        try {
            // Gson maps the reply onto LatestEditionsModel.
            val latestEditionsModel = Gson().fromJson(response.toString(), LatestEditionsModel::class.java)

            //Create One group from all of the latest editions.
            val replicaPubGroup = PublicationGroup()

            //First Edition
            val readerEdition = ReaderEdition()
            // An empty publications list makes get(0) throw, and the catch below then skips the
            // update entirely. A null list instead leaves these fields null.
            readerEdition.publicationId = latestEditionsModel.publications?.get(0)?.guid
            readerEdition.editionGuid = latestEditionsModel.publications?.get(0)?.latestEdition?.guid
                ?:""

            readerEdition.publicationName = latestEditionsModel.publications?.get(0)?.name
            readerEdition.name = latestEditionsModel.publications?.get(0)?.latestEdition?.name
            readerEdition.date = latestEditionsModel.publications?.get(0)?.latestEdition?.date
            readerEdition.lastModifiedString = latestEditionsModel.publications?.get(0)?.latestEdition?.timeStamp


            //Feed
            val updated: HashMap<String, ReaderEdition>? =  HashMap<String, ReaderEdition>()
            // The main edition is keyed by its id, while the loop below keys each entry by its
            // publicationId.
            updated?.put(readerEdition.id, readerEdition);

            //Assign First Edition
            replicaPubGroup.mMainPublication = readerEdition;

            //Archive
            replicaPubGroup.mArchive = arrayListOf();
            // The first publication is visited here too, so its latest edition also appears in the
            // archive as a separate object.
            latestEditionsModel?.publications?.forEach { publication ->
                val readerEdition = ReaderEdition()
                readerEdition.publicationId = publication?.guid
                readerEdition.editionGuid = publication?.latestEdition?.guid
                    ?:""

                readerEdition.publicationName = publication?.name
                readerEdition.name = publication?.latestEdition?.name
                readerEdition.date = publication?.latestEdition?.date
                readerEdition.lastModifiedString = publication?.latestEdition?.timeStamp

                //Add Feed
                updated?.put(readerEdition.publicationId, readerEdition);

                //Add to Archive
                replicaPubGroup.mArchive?.add(readerEdition)
            }

            // Stored on the manager so newsstandFragmentCommitted can reload the same group.
            mNewsstandManager?.mPublicationGroup = replicaPubGroup
            updateContents(replicaPubGroup, updated)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Before any feed has arrived, this passes whatever group the manager already holds, which may
     * be null.
     */
    override fun newsstandFragmentCommitted() {
        try {
            mNewsstand?.loadPublicationGroups(mNewsstandManager?.mPublicationGroup)
        }
        catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TodaysPaperFragment.TAG, e))
        }
    }
}
