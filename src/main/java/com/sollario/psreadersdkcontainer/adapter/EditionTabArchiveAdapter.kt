/*
 * Builds the pager pages for an archive tab. Each position's content is cast to PublicationModel
 * and routed by its lowercased pubType to one of three fragments: a feed-edition fragment, a
 * publication-group fragment or a replica-edition fragment. Every fragment gets a Bundle with
 * "args_use_grid" set to true. The feed and replica fragments also copy the
 * archiveDateAsEditionName flag. The open factory methods let subclasses supply their own fragment
 * subclasses, and any exception is printed before the base adapter's makeFragment takes over.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.sollario.psreadersdkcontainer.ui.fragment.publication.FeedEditionPublication
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaEditionPublication
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaPublicationGroup
import com.sollario.readerui.component.adapter.PublicationPagerAdapter
import com.sollario.readerui.component.model.PublicationModel

open class EditionTabArchiveAdapter(fragmentManager: FragmentManager) : PublicationPagerAdapter(fragmentManager) {

    /**
     * Read only when a fragment is created, so changing it later leaves fragments that already
     * exist unchanged.
     */
    var archiveDateAsEditionName = false

    override fun makeFragment(position: Int): Fragment {
        try {
            // A content item that is not a PublicationModel makes this cast throw, which ends in
            // the catch below and the base fragment.
            val publicationModel = contents[position] as PublicationModel
            val args = Bundle()
            args.putBoolean("args_use_grid", true)

            // Matching ignores case, so "Edition" and "APP" both pick the feed fragment; any type
            // not listed, including an empty one, gets a replica fragment.
            when (publicationModel.pubType.lowercase()) {
                "edition", "publication", "app" -> {
                    val feedPublicationFragment = createFragmentForFeedEdition()
                    feedPublicationFragment.setPublicationModel(publicationModel)
                    feedPublicationFragment.arguments = args
                    feedPublicationFragment.archiveDateAsEditionName = archiveDateAsEditionName
                    return feedPublicationFragment
                }

                "group" -> {
                    val replicaPublicationGroupFragment = createFragmentForGroup()
                    replicaPublicationGroupFragment.setPublicationModel(publicationModel)
                    replicaPublicationGroupFragment.arguments = args
                    return replicaPublicationGroupFragment
                }

                "kiosk" -> {
                    // Kiosk content uses the same group fragment and arguments as "group".
                    val replicaPublicationGroupFragment = createFragmentForGroup()
                    replicaPublicationGroupFragment.setPublicationModel(publicationModel)
                    replicaPublicationGroupFragment.arguments = args
                    return replicaPublicationGroupFragment
                }

                else -> {
                    val replicaPublicationFragment = createFragmentForReplicaEdition()
                    replicaPublicationFragment.setPublicationModel(contents[position])
                    replicaPublicationFragment.archiveDateAsEditionName = archiveDateAsEditionName
                    replicaPublicationFragment.arguments = args
                    return replicaPublicationFragment
                }
            }
        } catch (exception: Throwable) {
            exception.printStackTrace()
        }

        // Reached only after an exception; the base adapter then builds the page.
        return super.makeFragment(position)
    }

    /**
     * Subclasses override these to return subclasses of the fragment types used in makeFragment.
     */
    protected open fun createFragmentForGroup(): ReplicaPublicationGroup {
        return ReplicaPublicationGroup()
    }

    protected open fun createFragmentForFeedEdition(): FeedEditionPublication {
        return FeedEditionPublication()
    }

    protected open fun createFragmentForReplicaEdition(): ReplicaEditionPublication {
        return ReplicaEditionPublication()
    }
}
