/*
 * Stores the "arg_content" message in setupArguments and shows it in setupViews, so arguments must
 * be read before the views are set up. The text view is kept in a protected field for subclasses,
 * and a null or empty message leaves the layout's own text.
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

/** Modal "working" popover: a spinner with the message given as "arg_content". */
open class FragmentWorking : BaseFragment() {

    protected var mMessage: String? = null
    protected var mMessageView: AppCompatTextView? = null

    override fun getLayout(): Int {
        return R.layout.fragment_reader_working
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        mMessage = args?.getString("arg_content")
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            mMessageView = root?.findViewById(R.id.working_message)
            if (!TextUtils.isEmpty(mMessage)) {
                mMessageView?.text = mMessage
            }
        } catch (t: Throwable) {
            // Binding failures are reported to the reader manager rather than thrown.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}
