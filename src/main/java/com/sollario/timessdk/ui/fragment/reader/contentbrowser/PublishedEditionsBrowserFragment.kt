/*
 * Builds a carousel of editions, each with its pullouts as sub-pages, and turns a tap on a
 * carousel page into an action that opens the selected edition. loadContent turns every entry of
 * mPages into a PageBrowserPage, notes pullouts whose key is already in the "previouslyOpened"
 * shared preferences, gives the list to mImageCarouselView, and then scrolls to and focuses
 * mStartPage. onIndexClickedListener finds the tapped page's entry in mPages by id, and a pullout
 * of it by section id, then sends them with an OPEN_CUSTOM_VIEW action. Both methods catch any
 * Throwable and pass it to ReaderManager.reportError instead of throwing.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.ui.widget.carousel.TemplateCarouselView
import com.sollario.timessdk.ui.widget.carousel.TemplateEditionCarouselView

open class PublishedEditionsBrowserFragment : EditionsBrowserFragment() {

    override fun onIndexClickedListener(v: View?, index: Int) {
        try {
            var action: Action?

            // Return them the edition clicked
            var page: PageBrowserPage? = null
            // A page is picked only when the carousel has items. A non-negative index selects by
            // position, and -1 falls back to the PageBrowserPage stored in the clicked view's tag.
            if (mImageCarouselView?.items?.isNotEmpty() ?: false) {
                if (index > -1) {
                    page = mImageCarouselView.items[index]
                } else {
                    page = v?.getTag(R.id.tag_itemConfig) as? PageBrowserPage
                }
            }

            if (page != null) {
                // This yields null when no entry has the page's id, but the action is still sent,
                // with a null edition and a null pullout.
                val browsableEdition = mPages.firstOrNull { it.id == page.id }

                var pullout: TemplatePullout? = null
                if (browsableEdition is PublishedEdition) {
                    // In this file, meta is set only on pullout pages built in loadContent, where
                    // it holds the pullout's sectionid.
                    pullout = browsableEdition?.pullouts?.firstOrNull { t -> t?.sectionid == page.meta }
                }

                action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, this.javaClass.simpleName)
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
                action.addParam(Action.ActionParam.CUSTOM_VIEW, "SelectEdition")
                // The edition object itself goes in the CUSTOM_ACTION_NAME slot, together with the
                // fixed view name "SelectEdition".
                action.addParam(Action.ActionParam.CUSTOM_ACTION_NAME, browsableEdition)
                action.addParam(Action.ActionParam.PULLOUT, pullout)
                ReaderManagerInstance.getInstance().actionManager.notify(action)
            }
        }  catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun loadContent() {
        try {
            // When either mPages or the carousel is null, nothing is shown and the spinner stays
            // visible.
            if (mPages != null && mImageCarouselView != null) {

                // The spinner is hidden through post, so the change runs on the view's message
                // queue.
                mLoadingSpinner?.post { mLoadingSpinner?.visibility = View.GONE }

                mImageCarouselView!!.setUsePageDisplayName(true)
                (mImageCarouselView as? TemplateCarouselView)?.setStyle(mStyle)
                (mImageCarouselView as? TemplateCarouselView)?.setApplyHeadlineResize(applyHeadlineResizing)
                (mImageCarouselView as? TemplateCarouselView)?.setShowPageTitles(showPageTitle)
            
                val count = mPages.size
                val pages :ArrayList<PageBrowserPage> = ArrayList(count)

                // The list is reused or created here, but this method adds nothing to it.
                if (mSections != null) {
                    mSections.clear()
                } else {
                    mSections = ArrayList()
                }

                // The result is indexed by edition position i, and matching pullouts are added to
                // the entry at that index.
                val previouslyOpened = getPreviouslyOpened()

                //Mark any previously selected editions
                val sharedPreferences = context?.getSharedPreferences("previouslyOpened", Context.MODE_PRIVATE)

                // Create pages to browse
                for (i in 0 until count) {
                    val browsableEdition = mPages[i]

                    // Top-level pages get no meta, and their date is the edition timestamp
                    // formatted as a short date.
                    var page = PageBrowserPage()
                    page.id = browsableEdition.id
                    page.date = SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(browsableEdition.date)
                    page.name = browsableEdition.name
                    page.displayName = browsableEdition.name
                    page.url = browsableEdition.image
                    page.isEncrypted = browsableEdition.isEncrypted()
                    page.number = i
                    pages.add(page)

                    if (browsableEdition is PublishedEdition) {
                        //Add Pullouts
                        if (browsableEdition.pullouts != null) {
                            val pSize = browsableEdition.pullouts?.size ?: 0
                            if (pSize > 0) {
                                page.subPages = ArrayList()
                                for (j in 0 until pSize) {
                                    val pullout = browsableEdition.pullouts?.get(j)
                                    if (pullout != null) {
                                        val pulloutPage = PageBrowserPage()
                                        pulloutPage.id = pullout.editionGuid
                                        pulloutPage.meta = pullout.sectionid
                                        pulloutPage.date = pullout.name
                                        pulloutPage.name = pullout.name
                                        pulloutPage.displayName = pullout.name
                                        pulloutPage.url = pullout.thumbnail
                                        pulloutPage.isEncrypted = pullout.isEncrypted()
                                        // For the edition at i = 2 with two pullouts, j = 0 and j
                                        // = 1 give the numbers 3 and 4.
                                        pulloutPage.number = i + j + 1
                                        page.subPages!!.add(pulloutPage)

                                        // The key joins the pullout's editionGuid and name with
                                        // PSUtils.insertSeparator. The pullout is recorded only if
                                        // that key is present and previouslyOpened has a non-null
                                        // entry at i.
                                        if (sharedPreferences?.contains(PSUtils.insertSeparator(pullout.editionGuid, pullout.name)) == true) {
                                            previouslyOpened?.get(i)?.apply { this.add(pullout) }
                                        }
                                    }
                                }

                                page.subPages?.trimToSize()
                            }
                        }
                    }
                }

                pages.trimToSize()
                // The start page is set before the items are handed over, and previouslyOpened and
                // the pullout section are passed only when the carousel is a
                // TemplateEditionCarouselView.
                mImageCarouselView!!.setCurrentPage(mStartPage)
                mImageCarouselView!!.setItems(pages)

                (mImageCarouselView as? TemplateEditionCarouselView)?.previouslyOpened = previouslyOpened
                (mImageCarouselView as? TemplateEditionCarouselView)?.setPulloutSection(mPulloutSection)
                mRootView.visibility = View.VISIBLE

                // Page 0 needs no scroll. Other start pages are scrolled to in a posted call so
                // that it runs after setItems has been handled, and without animation.
                if (mStartPage > 0) {
                    mImageCarouselView!!.post { mImageCarouselView!!.scrollToSelectedChild(mStartPage, false) }
                }
                // After 1000 ms, the child at index mStartPage takes input focus and accessibility
                // focus, so screen readers announce it. Nothing happens if no child exists at that
                // index.
                mImageCarouselView?.postDelayed({
                    mImageCarouselView?.getChildAt(mStartPage)?.apply {
                        requestFocus()
                        performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
                        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                    }
                }, 1000)
            }
        }  catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

}
