/*
 * Reads the edition guid and page id from the arguments. The button hands the guid to the
 * listener, and the guid is null when that argument is missing; nothing happens if no listener is
 * set. The host supplies the delegate and listener, either through their fields or the setters
 * below.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.util.IContentDelegate

/**
 * Tells the reader that the open article belongs to an older edition; its button closes the
 * popover and asks the listener to load the edition ("arg_edition_id") again.
 */
open class FragmentOldArticle : BaseFragment() {

    @JvmField
    var mDelegate: IContentDelegate? = null

    @JvmField
    var mListener: IOldContentListener? = null

    protected var mEditionGuid: String? = null
    protected var mPageId: String? = null

    /**
     * Read-only access to the guid taken from the arguments.
     */
    val editionGuid: String?
        get() = mEditionGuid

    fun setMDelegate(delegate: IContentDelegate?) {
        mDelegate = delegate
    }

    fun setMListener(listener: IOldContentListener?) {
        mListener = listener
    }

    override fun getLayout(): Int {
        return R.layout.fragment_reader_oldarticle
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        mEditionGuid = args?.getString("arg_edition_id")
        mPageId = args?.getString("arg_pageId")
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            root?.findViewById<AppCompatButton>(R.id.oldArticle_button)?.setOnClickListener {
                mListener?.closeDialog(mEditionGuid)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}
