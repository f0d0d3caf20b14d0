/*
 * Hosts one publication through a ReplicaPublicationFragment, copying archiveDateAsEditionName
 * into it when created, and supplies a ContainerNewsstandManager built from the activity's
 * application.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import com.sollario.psreadersdkcontainer.managers.ContainerNewsstandManager
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.fragment.BasePublicationFragment
import com.sollario.readerui.fragment.SinglePublicationFragment

open class ReplicaEditionPublication : SinglePublicationFragment() {

    var archiveDateAsEditionName = false

    override fun createPublicationFragment():BasePublicationFragment {
        val fragment = ReplicaPublicationFragment()
        fragment.archiveDateAsEditionName = archiveDateAsEditionName
        return fragment
    }

    override fun getNewsstandManager(): NewsstandManager? {
        // Null while not attached to an activity; a new manager is built on each call.
        return activity?.application?.let { ContainerNewsstandManager(it) }
    }
}
