/*
 * Contract for fragments that report when their page is viewed and build the Action sent for it.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import com.sollario.reader_sdk.component.action.Action

interface ITrackableFragment {
    fun onPageViewed()
    fun pageNotVisible()
    fun createPageViewedAction(): Action
}
