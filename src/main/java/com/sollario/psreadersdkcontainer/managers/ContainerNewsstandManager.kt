/*
 * Makes opening an edition launch ContainerReplicaActivity by registering that class with the
 * shared reader manager before the inherited loadEdition runs.
 */
package com.sollario.psreadersdkcontainer.managers

import android.app.Activity
import android.app.Application
import com.sollario.psreadersdkcontainer.activity.ContainerReplicaActivity
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager

open class ContainerNewsstandManager(mApplication: Application): NewsstandManager(mApplication) {
    override fun loadEdition(
        activity: Activity,
        readerEdition: ReaderEdition?,
        listener: (() -> Unit)?,
        openPage: BaseReaderPage?
    ) {
        // Registration comes first so the class is already set when loading starts. If
        // classManager is null, nothing is registered and loading still goes ahead.
        ReaderManagerInstance.getInstance().classManager?.setReaderActivityClass(
            ContainerReplicaActivity::class.java)
        super.loadEdition(activity, readerEdition, listener, openPage)
    }
}
