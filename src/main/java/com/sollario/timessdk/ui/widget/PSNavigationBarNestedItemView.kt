/*
 * A navigation bar item that loads a nested layout and redirects its content view to an inner
 * container. After the base init has set up mRootView, init looks for the view with id container
 * inside it. getContentView returns that container, or the root view when none was found. Any
 * failure during the lookup is reported through ReaderManager instead of being thrown.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R

open class PSNavigationBarNestedItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PSNavigationBarItemView(context, attrs) {

    protected var mChildContainer: ViewGroup? = null


    override fun init(context: Context?) {
        super.init(context)

        try {
            if (mRootView != null){
                mChildContainer = mRootView.findViewById(R.id.container)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * Falls back to mRootView when the container is missing or its lookup failed.
     */
    override fun getContentView(): View {
        return mChildContainer?:mRootView
    }

    override fun getLayout(): Int {
        return R.layout.navigation_bar_nested
    }

    companion object {
        private var TAG = PSNavigationBarNestedItemView::class.java.simpleName
    }
}
