/*
 * Adapts the replica-edition archive list for publication groups. Every row uses the group
 * publication layout whatever its view type, and font weight never changes with position. Title
 * and subtitle both show the publication name when the content has one.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.view.View

import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition

open class GroupArchiveAdapter(
    archiveLayout: Int = R.layout.ps_item_archive,
    archiveLoadingLayout: Int = R.layout.ps_item_archive,
    archiveZeroLayout: Int = 0,
    archiveZeroLoadingLayout: Int = 0,
    clickListener: View.OnClickListener,
    blockedClickListener: View.OnClickListener
) : ReplicaEditionArchiveAdapter(archiveLayout, archiveLoadingLayout, archiveZeroLayout, archiveZeroLoadingLayout, clickListener, blockedClickListener) {

    override fun getFontWeightForPosition(position: Int): Int {
        return 0
    }

    /**
     * The parent's text is used only when the content or its publicationName is null, and the same
     * holds for getTitle below.
     */
    override fun getSubTitle(content: ReaderEdition?): String? {
        return content?.publicationName ?: super.getSubTitle(content)
    }

    override fun getTitle(content: ReaderEdition?): String? {
        return content?.publicationName ?: super.getTitle(content)
    }

    override fun getLayout(viewType: Int): Int {
        return R.layout.ps_item_group_publication
    }

}
