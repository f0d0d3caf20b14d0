/*
 * Keeps the two argument strings from setupArguments and writes them into the layout in
 * setupViews, so arguments have to be set up before the views; a null or empty value leaves the
 * layout's own text in place.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R

/** Modal popover telling the reader that access has ended: a title ("arg_content") and a text ("arg_popup"). */
open class FragmentAccessExpired : BaseFragment() {

    protected var mTitle: String? = null
    protected var mDescription: String? = null

    override fun getLayout(): Int {
        return R.layout.fragment_reader_accessexpired
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        // A missing bundle or key leaves the value null.
        mTitle = args?.getString("arg_content")
        mDescription = args?.getString("arg_popup")
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        // A failure while binding is reported to the reader manager rather than thrown.
        try {
            if (!TextUtils.isEmpty(mTitle)) {
                root?.findViewById<AppCompatTextView>(R.id.accessExpired_title)?.text = mTitle
            }
            if (!TextUtils.isEmpty(mDescription)) {
                root?.findViewById<AppCompatTextView>(R.id.accessExpired_description)?.text = mDescription
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}
