/*
 * A LinearLayout that shows an optional title above a RecyclerView, set up from XML attributes.
 * The constructor reads the attributes first, then inflates the chosen layout and finds the title
 * and list inside it. It applies a layout manager only when the XML gave isGrid; otherwise callers
 * must call setupLayoutManager. setAdapter stores the adapter and attaches it later through a
 * posted task. Every Throwable is wrapped in a ContentException and passed to
 * NewsstandManager.reportError instead of being thrown.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.getBooleanOrThrow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.utilities.DeviceUtils

open class PSTitledContentRecycler : LinearLayout
{
    open var mRecyclerView : RecyclerView? = null

    protected open var mTitle : TextView? = null
    protected open var mAdapter : BaseRecyclerViewAdapter<*,*>? = null
    protected open var mTitleString : String? = null
    protected open var mTitleTextColor = Color.BLACK
    protected open var isGrid  : Boolean? = null // accept null to indicate if user hasn't set
    protected open var mLayoutAdapter : RecyclerView.LayoutManager? = null

    // Default layout, which a customLayout attribute replaces in readAttrs before inflation.
    protected open var mLayoutId = R.layout.ps_widget_content_recyclerview

    companion object
    {
        val TAG = PSTitledContentRecycler::class.java.simpleName
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        try
        {
            // Must run before inflate, because it can change mLayoutId and sets the title fields
            // used below.
            readAttrs(attrs)
            // With this as the root, the inflated views are added to this layout and this layout
            // is returned, so the lookups below search the new children.
            val rootView = inflate(context, mLayoutId, this)

            if (rootView != null)
            {
                mTitle = rootView!!.findViewById<TextView>(R.id.ps_widget_contentRecyclerView_title)

                if (mTitle != null)
                {
                    if (!TextUtils.isEmpty(mTitleString))
                    {
                        mTitle?.text = mTitleString
                    }
                    else
                    {
                        // A missing or empty title attribute hides the TextView so it takes no
                        // space.
                        mTitle?.visibility = View.GONE
                    }
                    mTitle?.setTextColor(mTitleTextColor)
                }

                mRecyclerView = rootView!!.findViewById<RecyclerView>(R.id.ps_widget_contentRecyclerView_recyclerView)

                // When isGrid was not set, the RecyclerView is left without a layout manager. When
                // it was set, numCols takes its default of 0, which gives 2 columns on a phone and
                // 3 elsewhere.
                if (isGrid != null && mRecyclerView != null)
                {
                    setupLayoutManager(context, isGrid!!)
                }
            }
        }
        catch (ex : Throwable)
        {
            // A failure here leaves the view partly set up, for example with a title but no
            // RecyclerView reference.
            var contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = ex
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun readAttrs(attrs : AttributeSet)
    {
        try
        {
            val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.PSTitledContentRecycler)

            if (typedArray != null)
            {
                mTitleString = typedArray.getString(R.styleable.PSTitledContentRecycler_title)
                mTitleTextColor = typedArray.getColor(R.styleable.PSTitledContentRecycler_titleTextColor, Color.BLACK)
                mLayoutId = typedArray.getResourceId(R.styleable.PSTitledContentRecycler_customLayout, mLayoutId)

                try
                {
                    // getBooleanOrThrow throws IllegalArgumentException when the attribute is
                    // absent, so an unset value stays null rather than becoming false.
                    isGrid = typedArray.getBooleanOrThrow(R.styleable.PSTitledContentRecycler_isGrid)
                }
                catch (nsf: IllegalArgumentException)
                {
                    // leave isGrid null
                }

                typedArray.recycle()
            }
        }
        catch (ex : Throwable)
        {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = ex
            NewsstandManager.reportError(contentException)
        }
    }

    open fun setAdapter(adapter : BaseRecyclerViewAdapter<*, *>?)
    {
        try
        {
            // The adapter is kept even when mRecyclerView is null, but nothing attaches it later
            // in that case.
            mAdapter = adapter

            if (mRecyclerView != null)
            {
                // The task reads mAdapter when it runs, not when it is posted. If setAdapter is
                // called twice before it runs, both tasks attach the latest adapter.
                mRecyclerView!!.post {
                    try
                    {
                        mRecyclerView?.adapter = mAdapter
                    }
                    catch (ex : Throwable)
                    {
                        var contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentException.internalException = ex
                        NewsstandManager.reportError(contentException)
                    }
                }
            }
        }
        catch (ex : Throwable)
        {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = ex
            NewsstandManager.reportError(contentException)
        }
    }

    // A numCols of null or 0 picks the device default; any other value is used as given. For
    // example, numCols = 4 gives four columns, and isGrid = false ignores numCols.
    open fun setupLayoutManager(context : Context?, isGrid : Boolean = true, numCols : Int? = 0)
    {
        try
        {
            // Stores the choice so later reads of isGrid match the layout manager now in use.
            this.isGrid = isGrid

            var spanCount : Int = when(numCols)
            {
                null -> if (DeviceUtils.isPhone(context)) 2 else 3
                0 -> if (DeviceUtils.isPhone(context)) 2 else 3
                else -> numCols
            }

            // Update layout manager
            mLayoutAdapter = if (this.isGrid!!)
            {
                GridLayoutManager(context, spanCount)
            }
            else
            {
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }

            if (this.isGrid!! && mLayoutAdapter as? GridLayoutManager != null)
            {
                // first item spans the whole row
                (mLayoutAdapter as GridLayoutManager).setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    // The first item fills a whole row and each later item takes one cell. With
                    // spanCount 3, position 0 sits alone, then positions 1 to 3 share the next
                    // row.
                    override fun getSpanSize(position: Int): Int {
                        return if (position == 0) spanCount else 1
                    }
                })
            }

            // If mRecyclerView is null, the manager is stored in mLayoutAdapter but never applied.
            mRecyclerView?.layoutManager = mLayoutAdapter
        }
        catch (ex : Throwable)
        {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = ex
            NewsstandManager.reportError(contentException)
        }
    }
}
