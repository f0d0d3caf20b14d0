/*
 * Builds on the working popover: its setupArguments and setupViews also read "arg_content" and put
 * it into a working_message view, which shows only if this layout has one. The error detail is
 * read and bound after that, and the OK button only tells the listener, leaving the closing to it.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R

/**
 * Error popover: the message ("arg_content") and the error detail ("arg_error"), closed by its OK
 * button, which calls the dismiss listener.
 */
open class FragmentErrorMessage : FragmentWorking() {

    /**
     * Set by the host; while it is null the OK button does nothing.
     */
    var mListener: IDismissListener? = null
    protected var mError: String? = null

    override fun getLayout(): Int {
        return R.layout.fragment_reader_errormessage
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        mError = args?.getString("arg_error")
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            val errorView = root?.findViewById<AppCompatTextView>(R.id.errorMessage_error)
            // A null or empty detail hides the view instead of leaving a blank line.
            if (TextUtils.isEmpty(mError)) {
                errorView?.visibility = View.GONE
            } else {
                errorView?.text = mError
            }
            root?.findViewById<AppCompatButton>(R.id.errorMessage_button)?.setOnClickListener {
                mListener?.dismiss()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}
