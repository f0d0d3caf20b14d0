/*
 * Shows the editions saved on the device in a sortable list and opens the chosen one in a reader.
 * loadContent clears mEditions and reads the default edition list from the database, then the
 * template-type list through downloadsListener. That listener asks for first pages of the
 * template-list GUIDs, in default and then template form, and feeds them to the adapter.
 * updateContent then rebuilds the adapter's list from mEditions. The sort order is held in
 * currentSortOrder, stored in user preferences and picked from a popup on the chip view.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.library

import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.adapter.SollaRioDownloadsAdapter
import com.sollario.psreadersdkcontainer.ui.fragment.LivePublishedTemplateReader
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity

open class SollaRioDownloadsFragment : SollaRioContentFragment() {

    companion object
    {
        // Key in the user preferences under which the sort order's order string is stored.
        const val PREFS_DOWNLOAD_SORT_ORDER = "downloadSortOrder"
    }

    /**
     * Set by setupAdapter; it stays null if building the adapter throws, and every use below goes
     * through a safe call.
     */
    protected open var mAdapter: SollaRioDownloadsAdapter? = null

    /**
     * Starts as DOWNLOADED; loadSortOrder replaces it with the stored choice when the views are
     * set up.
     */
    protected open var currentSortOrder: SortOrder = SortOrder.DOWNLOADED

    override fun getLayout(): Int {
        return R.layout.ps_fragment_library_downloads
    }

    /**
     * The no-content texts and icon are changed after the base setup. Any failure is only printed,
     * so the base view is kept.
     */
    override fun setupNoContentView() {
        super.setupNoContentView()

        try {
            mNoContentTitle?.text = getString(R.string.no_saved_editions_title)
            mNoContentLabel?.text = getString(R.string.no_saved_editions_label)
            mNoContentIcon?.setImageResource(R.drawable.ps_ic_downloads_download2)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The sort chip is set up only when there is a root view to search.
     */
    override fun setupViews(root: View?) {
        super.setupViews(root)
        if (root == null)
            return
        setUpOrderWithOptions(root)
    }

    /**
     * On DELETED_EDITION with a non-empty GUID, the edition is dropped from mEditions and the
     * empty-state view is refreshed. The adapter's list is not rebuilt here. Every action, handled
     * or not, is then passed to the base handler, whose result is returned.
     */
    override fun actionHandler(action: Action?): Boolean {
        if (action != null) {
            when (action.name) {
                Action.ActionName.DELETED_EDITION -> {
                    if (action.params != null && action.params.containsKey(Action.ActionParam.EDITION_GUID)) {

                            val guid = action.getParam(Action.ActionParam.EDITION_GUID) as? String

                            if (guid != null && guid.isNotEmpty()) {

                                mEditions.remove(guid)

                                updateNoContent()

                            }

                    }

                }

                else -> {}//Do nothing
            }
        }

        return super.actionHandler(action)
    }

    override fun setupAdapter(): RecyclerView.Adapter<*>? {
        try {
            // The first callback sends item clicks to itemClicked; the second callback does
            // nothing.
            mAdapter = SollaRioDownloadsAdapter({ viewClicked -> itemClicked(viewClicked)},{})

            // The adapter is given two input date formats and one output format for the dates it
            // shows.
            mAdapter?.setDateFormats(getString(R.string.ps_dateFormat_downloads_input),getString(R.string.ps_dateFormat_downloads_inputSecond),getString(R.string.ps_dateFormat_downloads_output))

            return mAdapter
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * The clicked view's metaPosition tag indexes the adapter's items. Views without an Int tag
     * are ignored, and an index out of range is caught by the try. Template editions open in
     * LivePublishedTemplateReader inside the activity from getPublishedReaderActivity, through a
     * ReaderEdition built from the template's GUID, publication ID and URL. All other editions are
     * loaded by GUID alone, with no listener. Both paths target reader_fragment_target.
     */
    override fun itemClicked(viewClicked: View?) {
        try {
            if (viewClicked != null) {
                val metaPosition = viewClicked.getTag(R.id.tag_metaPosition)
                if (metaPosition is Int)
                {
                    val edition = mAdapter?.items?.get(metaPosition)
                    val options = ContentOptions()
                    options.layoutId = R.id.reader_fragment_target

                    if (edition is TemplateEdition)
                    {
                        options.pageType = "template"
                        options.fragmentClass = LivePublishedTemplateReader::class.java
                        options.activityClass = getPublishedReaderActivity()
                        ReaderManagerInstance.getInstance().loadReader(
                            getContext(), ReaderEdition().apply
                            {
                                id = edition.editionGuid
                                publicationId = edition.publicationId
                                url = edition.url
                            }, options, object : ReaderLoadListener
                            {
                                // Load results are ignored in both callbacks.
                                override fun failed(ex: ContentException) {
                                }

                                override fun loaded() {
                                }
                            }
                        )
                    }
                    else
                    {
                        ReaderManagerInstance.getInstance().loadReader(getContext(), edition?.getEditionGuid(), options, null)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**override this if wish to show published editions in a different activity*/
    protected open fun getPublishedReaderActivity(): Class<out PublishedEditionReaderActivity>
    {
        return PublishedEditionReaderActivity::class.java
    }

    /**
     * mEditions is emptied first, so reloading does not keep stale entries. The template query
     * starts only after the first query has delivered. If the first query fails, updateContent
     * runs on the cleared map and the template list is never requested.
     */
    override fun loadContent() {
        try {
            mEditions.clear()
            ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(true, object: IContentManager.IContentListListener<List<PageCollection>>
            {
                override fun failed(ex: ContentException) {
                    updateContent()
                }

                override fun deliverContent(content: List<PageCollection>?) {
                    content?.let {
                        if (it.isNotEmpty())
                        {
                            for (collection in it)
                            {
                                addContent(collection)
                            }
                        }
                    }

                    val options = ContentOptions()
                    options.pageType = "template"
                    ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(null, true, downloadsListener, options)

                }

            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Second step of the load chain; it is started only from loadContent.
     */
    protected open val downloadsListener = object: IContentManager.IContentListListener<List<PageCollection>>
    {
        override fun failed(ex: ContentException) {
            updateContent()
        }

        override fun deliverContent(content: List<PageCollection>?) {
            try {
                content?.let {
                    for (item in it)
                    {
                        addContent(item)
                    }
                }
                // Only GUIDs from this template-type list are used for the first-page requests. An
                // empty or null list skips those requests and goes straight to updateContent.
                val guids = content?.map { it.editionGuid }?.let { ArrayList(it) }

                if (guids != null && guids.isNotEmpty())
                {
                    // First pages are requested twice for the same GUIDs: once with default
                    // options, then, nested, with the template page type. updateContent runs only
                    // after the second request delivers, so both batches are in firstPages before
                    // the list is redrawn. A failure at either stage redraws with whatever has
                    // arrived.
                    SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getFirstPageList(guids, ContentOptions(), object:
                        IContentManager.IContentListListener<List<BaseReaderPage>> {
                        override fun failed(ex: ContentException) {
                            updateContent()
                        }

                        override fun deliverContent(pages: List<BaseReaderPage>?) {
                            if (pages != null && pages.isNotEmpty())
                            {
                                mAdapter?.firstPages?.addAll(pages)
                                // firstPages is trimmed after each append to free unused capacity.
                                mAdapter?.firstPages?.trimToSize()
                            }

                            val options = ContentOptions()
                            options.pageType = "template"
                            SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getFirstPageList(guids, options, object: IContentManager.IContentListListener<List<BaseReaderPage>>
                            {
                                override fun failed(ex: ContentException) {
                                    updateContent()
                                }

                                override fun deliverContent(content: List<BaseReaderPage>?) {
                                    if (content != null && content.isNotEmpty())
                                    {
                                        mAdapter?.firstPages?.addAll(content)
                                        mAdapter?.firstPages?.trimToSize()
                                    }
                                    updateContent()
                                }

                            })
                        }

                    })

                }
                else
                {
                    updateContent()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Reads the stored sort order before the chip text is set, so the first label matches the
     * saved choice.
     */
    open fun setUpOrderWithOptions(root: View) {

        loadSortOrder()

        val chipView = root.findViewById<TextView>(R.id.ps_widget_contentRecyclerView_chipText)
        chipView.visibility = View.VISIBLE
        val orders = SortOrder.values()

        chipView.text = getChipText(currentSortOrder)
        chipView.setOnClickListener {

            toggleDropdownDrawable(chipView, true)

            val popupMenu = PopupMenu(context, chipView, Gravity.END, 0, R.style.Widget_MyApp_PopupMenu)
            // Each menu item takes its enum index as both its ID and its order. This lets
            // item.order index orders directly; for example, the second item has order 1, which
            // maps to DATE.
            orders.forEachIndexed { index, sortOrder -> popupMenu.menu.add(0, index, index, sortOrder.order) }
            popupMenu.setOnMenuItemClickListener { item ->
                chipView.text = getChipText(orders[item.order])
                currentSortOrder = orders[item.order]

                mAdapter?.apply {
                    items?.let {
                        // Sorts a copy of the current items, saves the new order, then posts the
                        // redraw to the recycler view's message queue. If the adapter has no
                        // items, nothing is sorted or saved, though the chip text and
                        // currentSortOrder have already changed.
                        val newList = sortListByOrder(it.toList() as List<ReaderEdition?>, currentSortOrder)
                        saveSortOrder()
                        mAdapter?.items = newList
                        mRecyclerView?.post {
                            mAdapter?.notifyDataSetChanged()
                        }
                    }
                }

                true
            }
            // Dismissal turns the arrow back to pointing down; it happens whether or not an item
            // was picked.
            popupMenu.setOnDismissListener { toggleDropdownDrawable(chipView, isDropDownVisible = false) }
            popupMenu.show()
        }
    }

    /**
     * If no value is stored, the default gives DOWNLOADED. Any stored string other than
     * "Downloaded" maps to DATE. On failure, currentSortOrder keeps its old value.
     */
    protected open fun loadSortOrder() {
        try {

            val prefs = ReaderPreferences.getUserPrefs()
            currentSortOrder = when(prefs.getString(PREFS_DOWNLOAD_SORT_ORDER, SortOrder.DOWNLOADED.order)) {
                SortOrder.DOWNLOADED.order -> {
                    SortOrder.DOWNLOADED
                }
                else -> {
                    SortOrder.DATE
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * apply() writes the preference asynchronously and returns at once.
     */
    protected open fun saveSortOrder()
    {
        try {

            val prefs = ReaderPreferences.getUserPrefs()
            val editor = prefs.edit()
            editor.putString(PREFS_DOWNLOAD_SORT_ORDER, currentSortOrder.order)
            editor.apply()

        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Only values that are ReaderEdition go into the list. For TemplateEdition values, the
     * published edition stored under the key GUID plus epoch publish date is loaded into the
     * adapter's map. For example, GUID "abc" with epoch 1700000000 gives the key "abc1700000000".
     * The redraw and the empty-state update are posted to run after the adapter's items are
     * replaced.
     */
    override fun updateContent() {
        try {
            val items = ArrayList<ReaderEdition?>()
            val values = mEditions.values
            for (edition in values)
            {
                if (edition is ReaderEdition)
                {
                    items.add(edition)
                }
                if (edition is TemplateEdition)
                {
                    val key = edition.editionGuid + edition.getEpochPubDate()
                    val value = SdkManagerInstance.getInstance()?.publishedEditionsManager?.loadPublishedEdition(key)
                    if (value != null)
                    {
                        mAdapter?.mPublishedEditionsMap?.put(key, value)
                    }
                }
            }

            mAdapter?.items = sortListByOrder(items, currentSortOrder)
            mRecyclerView?.post {
                mAdapter?.notifyDataSetChanged()
                updateNoContent()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the formatted "order by" string. It falls back to the raw order text, such as "Date",
     * when there is no context or the formatted string is empty.
     */
    private fun getChipText(sortOrder: SortOrder): String {
        var chipText = ""
        chipText = context?.getString(R.string.ps_library_order_by_text, sortOrder.order) ?: ""
        if (chipText.isEmpty()) {
            chipText = sortOrder.order
        }
        return chipText
    }

    /**
     * Puts an up arrow at the end side while the popup is open and a down arrow otherwise. It does
     * nothing when the fragment has no context.
     */
    private fun toggleDropdownDrawable(textView: TextView, isDropDownVisible: Boolean) {
        context?.apply {
            val drawable = if (isDropDownVisible) ContextCompat.getDrawable(this, R.drawable.baseline_arrow_drop_up_24) else ContextCompat.getDrawable(this, R.drawable.baseline_arrow_drop_down_24)
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        }
    }

    /**
     * A null or empty list is returned unchanged. Otherwise the result is newest first, by
     * downloadTime for DOWNLOADED and by lastModified for DATE. Null keys and null editions sort
     * last. For example, download times 5, null and 9 come out as 9, 5, null.
     */
    protected fun sortListByOrder(list: List<ReaderEdition?>?, sortOrder: SortOrder): List<ReaderEdition?>? {
        var sortedList: List<ReaderEdition?>? = list
        if (!sortedList.isNullOrEmpty()) {
            sortedList = when (sortOrder) {
                SortOrder.DOWNLOADED -> {
                    sortedList.sortedByDescending { it?.downloadTime }
                }
                else -> {
                    sortedList.sortedByDescending { it?.lastModified }
                }
            }
        }
        return sortedList
    }

    /**
     * Each order string serves as the menu label, the chip text argument and the stored preference
     * value. Changing it changes what loadSortOrder will match.
     */
    enum class SortOrder(val order: String) {
        DOWNLOADED("Downloaded"),
        DATE("Date")
    }
}
