/*
 * Hosts the newsstand for a single publication. It builds a PublicationModel from the arguments or
 * from a setter and hands it to mNewsstandManager. It answers settings such as date picker use,
 * date format and maximum edition count from that model, falling back to the base class or to
 * fixed defaults. When contents arrive, updateContents records publication id to name mappings and
 * then places the fragment held in mNewsstand into the layout's target container. Once that
 * transaction has run, newsstandFragmentCommitted loads the manager's publication group into it,
 * and createPublicationFragment supplies RecycledPublicationFragment as the list fragment.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.component.model.PublicationModel
import java.util.HashMap

open class SinglePublicationFragment : BasePaperFragment() {

    protected open var mPublicationModel: PublicationModel? = null

    override fun getLayout(): Int {
        return R.layout.ps_fragment_singlepublication
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)

        args?.apply {
            try {
                when {
                    // Only arguments that contain "pub_guid" build a model, and a missing value
                    // becomes an empty string. A bundle with only pub_guid = "x" gives pubGuid
                    // "x", pubName "" and pubType "replica". Without that key, mPublicationModel
                    // keeps its prior value.
                    containsKey("pub_guid") -> {
                        mPublicationModel = PublicationModel(
                            pubGuid = getString("pub_guid") ?: "",
                            pubName = getString("pub_named") ?: "",
                            pubType = "replica"
                        )
                    }
                }
            } catch (throwable: Throwable) {
                NewsstandManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        TodaysPaperFragment.TAG,
                        throwable
                    )
                )
            }
        }
    }

    override fun getPublicationGroupId(): String? {
        return null //Single Publication
    }

    /**
     * The model is copied to the manager here and again in newsstandManagerReady, so it reaches
     * the manager whether it is set before or after the manager exists.
     */
    fun setPublicationModel(publicationModel: PublicationModel?) {
        mPublicationModel = publicationModel
        mNewsstandManager?.mPublicationModel = mPublicationModel
    }

    override fun newsstandManagerReady() {
        super.newsstandManagerReady()
        mNewsstandManager?.mPublicationModel = mPublicationModel
    }

    override fun getSinglePublicationId(): String? {
        return mPublicationModel?.pubGuid
    }

    override fun createPublicationFragment(): UIBaseFragment<ReaderEdition, PublicationGroup> {
        return RecycledPublicationFragment()
    }

    /**
     * This getter and the two after it use the model's value when both the model and that field
     * are non-null, and otherwise return the base class answer.
     */
    override fun shouldShowDatePicker(): Boolean {
        mPublicationModel?.showDatePicker?.let {
            return it
        }
        return super.shouldShowDatePicker()
    }

    override fun getDatePickerStartTimestamp():Long? {
        mPublicationModel?.datePickerStartTimestamp?.let {
            return it
        }
        return super.getDatePickerStartTimestamp()
    }

    override fun getEditionDateFormat(): String? {
        mPublicationModel?.editionDateFormat?.let {
            return it
        }
        return super.getEditionDateFormat()
    }

    /**
     * Unlike the getters above, this one falls back to a fixed true rather than to the base class
     * value.
     */
    override fun isSaveEditionLastViewedPage(): Boolean {
        mPublicationModel?.saveEditionLastViewedPage?.let {
            return it
        }
        return true
    }

    override fun updateContents(publications: PublicationGroup?, publicationsMap: HashMap<String, ReaderEdition>?) {
        super.updateContents(publications, publicationsMap)

        try {
            // Everything below needs this fragment attached to its host, since it uses
            // childFragmentManager.
            if (isAdded) {
                //Map publication ids to names
                publications?.mMainPublication?.apply {
                    // Names are registered from the main publication, the archive and the
                    // magazines, so every edition in the group passes its publication id and name
                    // to the manager.
                    ReaderManagerInstance.getInstance()?.mapPubGuidToPubName(this.publicationId, this.publicationName)
                }

                publications?.mArchive?.apply {
                    for (ed in this) {
                        ReaderManagerInstance.getInstance()?.mapPubGuidToPubName(ed.publicationId, ed.publicationName)
                    }
                }

                publications?.mMagazines?.apply {
                    for (ed in this) {
                        ReaderManagerInstance.getInstance()?.mapPubGuidToPubName(ed.publicationId, ed.publicationName)
                    }
                }

                mNewsstand?.apply {
                    try {
                        mNewsstandManager = this@SinglePublicationFragment.mNewsstandManager
                        // The newsstand gets this fragment's manager and an edition cap from the
                        // model, which is 30 when the model or its value is null.
                        setMaximumEditionCount(mPublicationModel?.maximumEditionCount ?: 30)

                        // The fragment is placed in ps_singlePublication_fragmentTarget under the
                        // "NewsstandFragmentTag" tag. runOnCommit defers
                        // newsstandFragmentCommitted until the transaction has executed, so
                        // loading does not start before the fragment is in place.
                        this@SinglePublicationFragment.childFragmentManager
                                .beginTransaction()
                                .replace(R.id.ps_singlePublication_fragmentTarget, this, "NewsstandFragmentTag")
                                .runOnCommit { newsstandFragmentCommitted() }
                                .commit()
                    } catch (throwable: Throwable) {
                        NewsstandManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                TodaysPaperFragment.TAG,
                                throwable
                            )
                        )
                    }
                }
            }
        } catch (throwable: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TodaysPaperFragment.TAG,
                    throwable
                )
            )
        }
    }

    protected open fun newsstandFragmentCommitted() {
        try {
            mNewsstandManager?.apply {
                // Groups are loaded only when the manager already holds one; otherwise nothing is
                // passed to the newsstand here.
                if (mPublicationGroup != null) {
                    this@SinglePublicationFragment.mNewsstand?.apply {
                        this.loadPublicationGroups(this@SinglePublicationFragment.mNewsstandManager?.mPublicationGroup)
                    }
                }
            }
        } catch (throwable: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TodaysPaperFragment.TAG,
                    throwable
                )
            )
        }
    }
}
