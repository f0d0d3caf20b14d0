/*
 * A linear layout that inflates a dialog layout into itself and exposes its title, text, positive
 * and negative text views. Each constructor calls initViews, which inflates the layout from
 * getLayout() with this view as the parent. After inflation, onFinishInflate looks up the four
 * text views by id. A subclass can override getLayout to supply a different layout that uses the
 * same ids.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.sollario.timessdk.R

class DialogView : LinearLayoutCompat {
    var mContainer: View? = null

    var mTitleTV      : TextView? = null
    var mTextTV       : TextView? = null
    var mPositiveTV   : TextView? = null
    var mNegativeTV   : TextView? = null

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    /**
     * In the layout editor preview nothing is inflated, so mContainer stays null.
     */
    protected open fun initViews(context: Context) {
        if (!isInEditMode){
            mContainer = inflate(context, getLayout(), this)
        }
    }

    override fun onFinishInflate(){
        super.onFinishInflate()

        // The nullable cast lets a missing id leave the field null instead of throwing. A view
        // with that id that is not a TextView would still throw.
        mTitleTV    = findViewById<View>(R.id.dialog_title)   as TextView?
        mTextTV     = findViewById<View>(R.id.dialog_text)    as TextView?
        mPositiveTV = findViewById<View>(R.id.dialog_positive)as TextView?
        mNegativeTV = findViewById<View>(R.id.dialog_negative)as TextView?
    }

    open fun getLayout(): Int {
        return R.layout.view_dialog
    }
}
