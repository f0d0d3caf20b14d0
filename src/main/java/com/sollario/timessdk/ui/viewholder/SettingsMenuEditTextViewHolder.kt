/*
 * The editor listener is set once in init while mItem changes on each bind, so a submit uses the
 * item bound last. The action built in submit goes to the reader's action manager, and errors are
 * reported instead of thrown.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

/**
 * A text field of the settings menu (e.g. the app short code). The entered text is sent, when the
 * keyboard's done key is pressed, as the VALUE of an OPEN_CUSTOM_VIEW action naming the item's
 * custom view.
 */
open class SettingsMenuEditTextViewHolder(itemView: View, onClickListener: View.OnClickListener?) :
    SettingsMenuButtonViewHolder(itemView, null) {

    protected open var mEditText: AppCompatEditText? = null
    protected open var mItem: ToolbarItem? = null

    override fun init(itemView: View?) {
        super.init(itemView)
        mEditText = itemView?.findViewById(R.id.menu_edittext)
        // Done and Go both submit and return true, marking the action handled; other keys return
        // false and keep their default handling.
        mEditText?.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                submit(view.text?.toString())
                true
            } else false
        }
    }

    override fun bindDataToViewHolder(obj: Any?, position: Int) {
        super.bindDataToViewHolder(obj, position)
        mItem = obj as? ToolbarItem
        // The item's text serves as the field's hint; typed text is left as it is on rebind.
        mEditText?.hint = mItem?.text
    }

    protected open fun submit(text: String?) {
        try {
            // Null or empty text sends nothing.
            if (text.isNullOrEmpty()) return
            val action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, javaClass.simpleName)
            // A missing item, state, action or key leaves the custom view name null.
            action.addParam(Action.ActionParam.CUSTOM_VIEW, mItem?.getCurrentConfigItemState()?.action?.args?.get("CUSTOM_VIEW"))
            action.addParam(Action.ActionParam.VALUE, text)
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }
}
