package com.sollario

import android.util.Log
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.action.IActionManager
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.timessdk.SdkManagerInstance
import com.ixtania.android_google_analytics.AnalyticsUtils

class SollaRioHelper(private val analyticsUtils: AnalyticsUtils) {

    private val TAG = "SollaRioHelper"

    companion object {
        /**
         * These are held in the companion, so every SollaRioHelper shares one manager and
         * listener; initializing through any instance replaces the listener for all of them.
         */
        @JvmStatic
        private var sollaRioActionManager: IActionManager? = null

        @JvmStatic
        private var sollaRioActionListener: IActionListener? = null
    }

    /**
     * Initializes global variables for observing the SollaRio ActionManager.
     */
    fun initializeSollaRioActionListenerVariables() {
        try {
            // The listener is built even when the SDK manager is unavailable; it is then stored
            // but never registered.
            sollaRioActionListener = setUpSollaRioActionListener()
            val sdkManagerInstance = SdkManagerInstance.getInstance()
            sollaRioActionManager = sdkManagerInstance?.getReaderManager()?.getActionManager()
            sollaRioActionListener?.let {
                sollaRioActionManager?.addObserver(it)
            }
        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
        }
    }

    /**
     * Creates and returns a SollaRio IActionListener, where the class' behaviors are implemented.
     */
    private fun setUpSollaRioActionListener(): IActionListener {
        return try {
            IActionListener { action: Action? ->
                when (action?.name) {
                    Action.ActionName.PAGE_LOAD_FAILED -> {
                        Log.e(
                            TAG,
                            "PAGE_LOAD_FAILED. edition guid: ${action!!.getParam(Action.ActionParam.PAGE_GUID)}"
                        )
                    }
                    Action.ActionName.PAGE_CHANGED -> {
                        sendNewspaperArticleViewGAEvent(action!!.params)
                    }
                    else -> {}
                }
                // Every action, handled or not, gets false back.
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
            // This fallback listener ignores every action.
            IActionListener { false }
        }
    }

    /**
     * Sends GA event for when articles in a SollaRio e-Edition are viewed.
     */
    @Suppress("UNCHECKED_CAST", "SENSELESS_COMPARISON")
    private fun sendNewspaperArticleViewGAEvent(params: HashMap<Action.ActionParam, Any>) {
        try {
            // Get article name and byline
            var articleName = ""
            var byline = ""
            val page = params[Action.ActionParam.PAGE]
            if (page is TemplatePage) {
                val fullArticles = page.fullArticles
                // Only the first full article supplies the headline and byline.
                if (fullArticles != null && fullArticles.isNotEmpty()) {
                    byline = fullArticles.first()?.byline ?: ""
                    articleName = fullArticles.first()?.headline ?: ""
                }
            }

            if (page is PopupPage) {
                // A popup's name replaces the article name only when it is non-null.
                articleName = page.name ?: articleName
            }

            // Only send GA event when length of article name is greater than zero
            if (articleName.isNotEmpty()) {
                // Get other required properties and add to analytics event
                val formattedIssueDate = params[Action.ActionParam.DATE] as String
                val newspaperTitle = params[Action.ActionParam.PUBLICATION_NAME] as String
                val sectionName = params[Action.ActionParam.SECTION_NAME] as String
                val pageNumber = params[Action.ActionParam.PAGE_NUM] as Int
                analyticsUtils.trackEeditionArticleView(
                    "Android",
                    formattedIssueDate,
                    newspaperTitle,
                    sectionName,
                    "article pv",
                    "e-edition",
                    pageNumber.toString(),
                    byline,
                    articleName
                )
            }
        } catch (e: Exception) {
            Log.e("sendNewspaperArticleViewEventException", e.stackTraceToString())
        }
    }

    /**
     * Initiates the SollaRio ActionManager listener.
     */
    fun initSollaRioActionListener() {
        try {
            val actionManager = sollaRioActionManager
            if (actionManager != null && sollaRioActionListener != null) {
                sollaRioActionListener?.let {
                    // This adds as well as enables the observer, while stopSollaRioActionListener
                    // only disables it.
                    actionManager.addObserver(it)
                    actionManager.enableObserver(it)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
        }
    }

    /**
     * Stops the SollaRio ActionManager listener.
     */
    fun stopSollaRioActionListener() {
        try {
            val actionManager = sollaRioActionManager
            if (actionManager != null && sollaRioActionListener != null) {
                sollaRioActionListener?.let {
                    actionManager.disableObserver(it)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
        }
    }

    /**
     * Set global SollaRio variables to null to clear memory.
     */
    fun cleanSollaRioActionListenerVariables() {
        try {
            // The observer is removed and the references are cleared. After this, init and stop do nothing until
            // initializeSollaRioActionListenerVariables runs again.
            sollaRioActionListener?.let {
                sollaRioActionManager?.removeObserver(it)
            }
            sollaRioActionManager = null
            sollaRioActionListener = null
        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
        }
    }
}
