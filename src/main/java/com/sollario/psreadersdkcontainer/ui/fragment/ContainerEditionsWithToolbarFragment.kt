/*
 * Subclasses the published editions toolbar fragment without changes, so it behaves exactly like
 * its parent.
 */
package com.sollario.psreadersdkcontainer.ui.fragment

import com.sollario.timessdk.ui.fragment.withtoolbar.PublishedEditionsWithToolbarFragment

@Deprecated("This class is deprecated. Please use alternative implementation.")
open class ContainerEditionsWithToolbarFragment : PublishedEditionsWithToolbarFragment() {


}
