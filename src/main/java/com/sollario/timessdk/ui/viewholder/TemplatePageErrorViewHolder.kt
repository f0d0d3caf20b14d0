/*
 * Adds showDebugOptions to the error card. It fills the errorCard_debug view when given an
 * exception while the SDK is in debug mode, and hides the view in every other case. A layout
 * without that view is left untouched.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.viewholders.ErrorCardVH
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

/** Error card of a template page; in debug mode it also shows the reason and message of the error. */
open class TemplatePageErrorViewHolder(
    parent: ViewGroup?,
    onRefreshClicked: View.OnClickListener?,
    onDismissClicked: View.OnClickListener?
) : ErrorCardVH(parent, onRefreshClicked, onDismissClicked) {

    open fun showDebugOptions(ce: ContentException?) {
        val debugView = itemView.findViewById<AppCompatTextView>(R.id.errorCard_debug) ?: return
        if (ce != null && SdkManagerInstance.getInstance()?.isDebugMode() == true) {
            // A null message prints as empty, e.g. "EXCEPTION: ".
            debugView.text = "${ce.reason}: ${ce.message ?: ""}"
            debugView.visibility = View.VISIBLE
        } else {
            // Hiding here clears any detail left from an earlier call.
            debugView.visibility = View.GONE
        }
    }
}
