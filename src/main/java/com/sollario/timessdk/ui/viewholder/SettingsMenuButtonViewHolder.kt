/*
 * A recycler view holder for a settings-menu row that shows a title. For toolbar items, binding
 * first works out the row's state from the security manager's login and subscription status. It
 * then draws that state's label and colours and collapses the row when the state is disabled. init
 * finds the views and styles the row, and refreshViews restyles only the title. Each of the three
 * methods catches any Throwable, reports it through ReaderManager.reportError and carries on, so a
 * failure leaves the row partly set up rather than crashing the list.
 */
package com.sollario.timessdk.ui.viewholder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState.ITEM_STATE
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

open class SettingsMenuButtonViewHolder(itemView: View, onClickListener: View.OnClickListener?):
    BaseRecyclerViewVH(itemView, onClickListener) {

    /**
     * Found in init. It stays null if init failed or the layout has no menu_title_tv, and then
     * every title step is skipped.
     */
    protected open var mTitle: TextView? = null
    /**
     * This class never sets or reads this flag; SettingsMenuTextViewHolder reads it to show or
     * hide its bottom divider.
     */
    var showDividers:Boolean = false

    /**
     * Set once in init from a boolean resource.
     */
    protected open var mSubscriptionsAllowsLogout: Boolean = false

    override fun init(itemView: View?) {
        super.init(itemView)
        try {
            SdkManagerInstance.getInstance()?.readerManager?.stylingManager
                ?.applyBackgroundColor(itemView,
                    "reader_primary")

            // Falls back to false when the view, context or resources are null.
            mSubscriptionsAllowsLogout = (itemView?.context?.resources?.getBoolean(
                R.bool.flag_subscriptionAllowsLogout) ?: false)

            mTitle = itemView?.findViewById(R.id.menu_title_tv)
            mTitle?.let{
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager
                    ?.applyTextColor(
                        it, "reader_text_primary")
            }

        } catch (t:Throwable){
            // An exception here, for example from the styling manager, stops the steps after it,
            // so mTitle can stay null for the life of the holder.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    override fun bindDataToViewHolder(obj: Any?, position: Int) {
        super.bindDataToViewHolder(obj, position)
        try {

            if(obj is IConfigItem) {

                // Only ToolbarItem rows get their state worked out again on each bind; other
                // config items are drawn with whatever state they already hold.
                if(obj is ToolbarItem){

                    /**
                     * Using current state to infer if we need to hide/show rows
                     */
                    val isLoggedIn: Boolean =
                        (SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isLoggedIn
                        ?: false) ?: false
                    val hasSubscribed =
                        (SdkManagerInstance.getInstance()?.readerManager?.securityManager?.hasSubscription()
                        ?: false) ?: false
                    val isRegistered =
                        (SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isRegistered
                        ?: false) ?: false

                    // The match is exact and case-sensitive, so "Subscribe" needs a capital S. A
                    // null action or any other string leaves the item's state unchanged.
                    obj.action?.let { action ->
                        when (action) {
                            "login" -> {
                                // A subscriber always gets INACTIVE here. Without a subscription,
                                // a logged-in user gets ACTIVE and a logged-out user gets DEFAULT.
                                if (hasSubscribed) {
                                    obj.setCurrentState(ITEM_STATE.INACTIVE)
                                } else {
                                    if (isLoggedIn) obj.setCurrentState(ITEM_STATE.ACTIVE) else obj.setCurrentState(
                                        ITEM_STATE.DEFAULT
                                    )
                                }
                            }

                            "restorePurchases" -> {
                                // Either being logged in or having a subscription is enough for
                                // ACTIVE; with neither, the state is DEFAULT.
                                if (isLoggedIn || hasSubscribed) obj.setCurrentState(ITEM_STATE.ACTIVE)
                                else obj.setCurrentState(ITEM_STATE.DEFAULT)
                            }

                            "Subscribe" -> {
                                // Example: logged in with a subscription gives ACTIVE, logged in
                                // without one gives INACTIVE, and a subscriber who is not logged
                                // in also gives ACTIVE.
                                if (isLoggedIn || hasSubscribed) {
                                    if (hasSubscribed) obj.setCurrentState(ITEM_STATE.ACTIVE)
                                    else obj.setCurrentState(ITEM_STATE.INACTIVE)
                                } else {
                                    obj.setCurrentState(ITEM_STATE.DEFAULT)
                                }
                            }
                        }
                    }
                }

                if(obj.currentConfigItemState != null) {
                    obj.currentConfigItemState?.let { state ->

                        mTitle?.let {
                            it.text = state.label
                            it.setBackgroundColor(state.backgroundColor)

                            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.let { sm ->
                                it.setTextColor(sm.getColor("reader_text_primary", state.textColor))
                            }
                        }
                        // A disabled row is given zero height rather than removed, so adapter
                        // positions do not change.
                        if (!state.enabled) {
                            itemView.layoutParams.height = 0
                        } else {
                            // The height has to be reset here because a recycled holder may still
                            // carry the zero height from an earlier disabled item.
                            itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        }

                    }
                } else {
                    // With no current state, only the text colour is set, using the styled
                    // "reader_text_primary" or black as the fallback. The label and background
                    // left by a previous bind stay as they were.
                    mTitle?.let {
                        SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.let {sm ->
                            it.setTextColor(sm.getColor(
                                "reader_text_primary", Color.BLACK))
                        }
                    }
                }
            }
            // Records the bound position on the row view so it can be read back from the view
            // later.
            itemView.setTag(com.sollario.reader_sdk.R.id.tag_metaPosition, position)
        } catch (t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }

    }


    /**
     * Unlike init, which colours the whole row, this restyles only the title view.
     */
    override fun refreshViews() {
        super.refreshViews()
        try {
            mTitle?.let{
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager
                    ?.applyBackgroundColor(it,
                        "reader_primary")
                SdkManagerInstance.getInstance()?.readerManager?.stylingManager
                    ?.applyTextColor(
                        it, "reader_text_primary")
            }

        } catch (t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Empty hook; SettingsMenuTextSizeSliderViewHolder overrides it to pass teardown on to its
     * font adjuster.
     */
    open fun onDestroy() {

    }

}
