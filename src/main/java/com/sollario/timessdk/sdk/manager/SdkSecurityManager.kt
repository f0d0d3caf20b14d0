/*
 * Extends PSSecurityManager with an action observer and a way to broadcast failed access checks.
 * Initialisation registers a listener that routes every action to handleAction. init only counts
 * as complete once the parent is complete and that listener is observed by the action manager.
 * Access failures become an ACCESS_CHECK_CONTENT_FAILED action carrying the reason, an optional
 * page index and an optional return listener, which is passed to the action manager's notify.
 */
package com.sollario.timessdk.sdk.manager

import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.security.PSSecurityManager

open class SdkSecurityManager(mReaderManager: IReaderManager?) : PSSecurityManager(mReaderManager) {
    /**
     * Held so that isInitComplete can ask the action manager whether this exact listener is
     * observed.
     */
    protected var mActionListener: IActionListener? = null

    override fun init(startupListener: ReaderManager.StartupListener?) {
        // The parent runs first. If anything after it throws, the error is reported and
        // onInitComplete(true) is skipped.
        super.init(startupListener)

        try {
            mActionListener = IActionListener { action ->
                handleAction(action)
            }

            val actionListener = mActionListener
            if (actionListener != null) {
                val actionManager = mReaderManager?.getActionManager()
                if (actionManager != null) {
                    actionManager.addObserver(actionListener)
                    // The listener is both added and enabled, and isInitComplete depends on the
                    // action manager reporting it as observed.
                    actionManager.enableObserver(actionListener)
                }
            }

            onInitComplete(true)
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    t
                )
            )
        }
    }

    override fun isInitComplete(): Boolean {
        // The comparison with true turns a missing action manager, which yields null, into false.
        return super.isInitComplete() && mReaderManager?.getActionManager()
            ?.isObserving(mActionListener) == true
    }

    /**
     * Always reports that no user is logged in.
     */
    override fun isLoggedIn(): Boolean {
        return false
    }

    protected fun handleAction(action: Action?): Boolean {
        try {
            if (action != null) {
                // No action name has its own branch, so every action falls to else and the method
                // returns false.
                when (action.getName()) {

                    else -> {
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    t
                )
            )
        }

        return false
    }

    override fun notifyAccessCheckFailure(
        reason: ISecurityCheckListener.ACCESS_RESPONSE?,
        index: Int,
        returnListener: ISecurityCheckListener?
    ) {
        try {
            val action = Action(Action.ActionName.ACCESS_CHECK_CONTENT_FAILED, javaClass.simpleName)
            action.addParam<ISecurityCheckListener.ACCESS_RESPONSE?>(
                Action.ActionParam.FAILED_ACCESS_REASON,
                reason
            )

            // A page index is attached only when it is 0 or above. The -1 passed by the
            // two-argument overload leaves it out.
            if (index > -1) {
                action.addParam<Int?>(Action.ActionParam.PAGE_INDEX, index)
            }

            if (returnListener != null) {
                action.addParam<ISecurityCheckListener?>(
                    Action.ActionParam.RETURN_LISTENER,
                    returnListener
                )
            }

            mReaderManager?.getActionManager()?.notify(action)
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    t
                )
            )
        }
    }

    override fun notifyAccessCheckFailure(
        reason: ISecurityCheckListener.ACCESS_RESPONSE?,
        returnListener: ISecurityCheckListener?
    ) {
        notifyAccessCheckFailure(reason, -1, returnListener)
    }
}
