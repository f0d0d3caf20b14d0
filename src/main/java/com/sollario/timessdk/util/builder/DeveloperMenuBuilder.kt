/*
 * Builds the hidden developer menu as a tree of ToolbarItem objects: a root item opening a custom
 * menu that holds two settings toggles, a configuration submenu and a read-only panel of build and
 * runtime details. Each item gets its default state from the shared stateMachineUtils. Where an
 * item reacts to taps, a PSConfigAction naming the action and its arguments is attached to that
 * state. Every builder method catches any Throwable, reports it through ReaderManager.reportError
 * and returns null. makeDeveloperMenuItem leaves out any child whose builder returned null, and
 * removeDeveloperItem later finds the root again by its "Developer" text.
 */
package com.sollario.timessdk.util.builder

import android.os.Build
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.MiscUtils
import java.util.Calendar

open class DeveloperMenuBuilder
{
    // Because it is open, a subclass can override it and change how default states are built for
    // every item this class produces.
    protected open val stateMachineUtils = StateMachineUtils()

    // Returns the root item placed at the given position, or null if any step throws. Children go
    // into the menu in a fixed order: preview toggle, force cleanup toggle, configuration submenu,
    // then debug details.
    open fun makeDeveloperMenuItem(position: Int): ToolbarItem?
    {
        try
        {
            val developerItemsMenus = ArrayList<ToolbarItem>()

            // Each ?.let skips a child whose builder failed, so the menu shows fewer entries
            // instead of failing as a whole.
            makePreviewToggle()?.let { developerItemsMenus.add(it) }
            makeForceCleanupToggle()?.let { developerItemsMenus.add(it)}
            makeShortCodeItem()?.let { developerItemsMenus.add(it)}

            // If makeDebugDetailItems fails it returns null, and the details item below is still
            // added, with null customItems.
            val debugDetailItems = makeDebugDetailItems()
            val developerDetailsItem = ToolbarItem(bgColor = "rgb(0, 0, 0)", customItems = debugDetailItems)
            developerDetailsItem.itemType = "debugDetails"
            // The returned state is discarded, so no action is ever attached to the details item.
            stateMachineUtils.makeDefaultState(developerDetailsItem, itemPadding = null, 1)
            developerDetailsItem.currentState = PSConfigItemState.ITEM_STATE.DEFAULT //Always default state
            developerItemsMenus.add(developerDetailsItem)

            //Root obj
            val developerMenuItem = ToolbarItem(action= Action.ActionName.OPEN_CUSTOM_MENU.configName, bgColor = "rgb(0, 0, 0)", icon = "settings_icon_svg", text = "Developer", customItems = developerItemsMenus)
            // The state returned for the root is the one that receives the open-menu action below.
            val childState = stateMachineUtils.makeDefaultState(developerMenuItem, itemPadding = null, position)

            val action = PSConfigAction()
            action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
            action.args = HashMap()
            // The item's own action field and this state action both use the OPEN_CUSTOM_MENU
            // name; only the state action carries the CUSTOM_VIEW argument "developer".
            action.args["CUSTOM_VIEW"] = "developer"
            childState.action = action
            developerMenuItem.currentState = PSConfigItemState.ITEM_STATE.DEFAULT //Always default state

            return developerMenuItem
        }
        catch (e: Throwable)
        {
            // The error source is the runtime class's simple name, so a subclass reports under its
            // own name rather than DeveloperMenuBuilder.
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                this.javaClass.simpleName,
                e
            ))
            return null
        }
    }

    // Builds a "Configuration" submenu holding one editView entry. The submenu and its entry both
    // pass CUSTOM_VIEW = "appShortCode", the submenu through OPEN_CUSTOM_MENU and the entry
    // through OPEN_CUSTOM_VIEW.
    protected open fun makeShortCodeItem() : ToolbarItem?
    {
        try
        {
            val shortCodeItems = ArrayList<ToolbarItem>()

            val shortCodeEditActionItem = ToolbarItem(action= Action.ActionName.OPEN_CUSTOM_VIEW.configName, bgColor = "rgb(0, 0, 0)", text = "TTIMDE")
            shortCodeEditActionItem.itemType = "editView"
            val childEditState = stateMachineUtils.makeDefaultState(shortCodeEditActionItem, itemPadding = null, 0)
            val actionEditItem = PSConfigAction()
            actionEditItem.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
            actionEditItem.args = HashMap()
            actionEditItem.args["CUSTOM_VIEW"] = "appShortCode"
            childEditState.action = actionEditItem
            shortCodeItems.add(shortCodeEditActionItem)

            //Root obj
            val shortCodeMenuItem = ToolbarItem(
                action= Action.ActionName.OPEN_CUSTOM_MENU.configName,
                bgColor = "rgb(0, 0, 0)",
                text = "Configuration",
                customItems = shortCodeItems
            )
            val childState = stateMachineUtils.makeDefaultState(shortCodeMenuItem, itemPadding = null, 0)

            val action = PSConfigAction()
            action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
            action.args = HashMap()
            action.args["CUSTOM_VIEW"] = "appShortCode"
            childState.action = action

            return shortCodeMenuItem
        }
        catch (e: Throwable)
        {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                this.javaClass.simpleName,
                e
            ))
            return null
        }
    }

    // Builds a toggle whose UPDATE_SETTING action names the setting it changes through the FLAG
    // argument, here "usePublishedEditions".
    protected open fun makePreviewToggle() : ToolbarItem?
    {
        try
        {
            val settingsItem = ToolbarItem(action= Action.ActionName.UPDATE_SETTING.configName, bgColor = "rgb(0, 0, 0)", text = "Preview Mode")
            settingsItem.itemType = "toggleItem"

            val childSettingState = stateMachineUtils.makeDefaultState(settingsItem, itemPadding = null, 0)
            val actionItem = PSConfigAction()
            actionItem.name = Action.ActionName.UPDATE_SETTING.configName
            actionItem.args = HashMap()
            actionItem.args["FLAG"] = "usePublishedEditions"
            childSettingState.action = actionItem

            return settingsItem
        }
        catch (e: Throwable)
        {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                this.javaClass.simpleName,
                e
            ))
            return null
        }
    }

    // Same shape as makePreviewToggle; only the label and the FLAG value "forceCleanup" differ.
    protected open fun makeForceCleanupToggle() : ToolbarItem?
    {
        try
        {
            val settingsItem = ToolbarItem(action= Action.ActionName.UPDATE_SETTING.configName, bgColor = "rgb(0, 0, 0)", text = "Force cleanup")
            settingsItem.itemType = "toggleItem"

            val childSettingState = stateMachineUtils.makeDefaultState(settingsItem, itemPadding = null, 0)
            val actionItem = PSConfigAction()
            actionItem.name = Action.ActionName.UPDATE_SETTING.configName
            actionItem.args = HashMap()
            actionItem.args["FLAG"] = "forceCleanup"
            childSettingState.action = actionItem

            return settingsItem
        }
        catch (e: Throwable)
        {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                this.javaClass.simpleName,
                e
            ))
            return null
        }
    }

    // Builds the read-only textView rows shown under the debug details item, each with a label in
    // text and its value in message. A throw from any lookup returns null, which drops every row
    // at once.
    protected open fun makeDebugDetailItems() : MutableList<ToolbarItem>?
    {
        try
        {
            val debugDetailItems = ArrayList<ToolbarItem>()

            val sdkManager = SdkManagerInstance.getInstance()
            // The SDK manager and its reader manager may each be null. Context is then null, and
            // the ?. lookups below that depend on it yield null.
            val context = sdkManager?.readerManager?.applicationContext

            //Add version name
            val version = MiscUtils.getAppVersion(context)

            val versionNameItem = ToolbarItem(action= Action.ActionName.OPEN_CUSTOM_VIEW.configName, bgColor = "rgb(0, 0, 0)", text = "Version Name", message = version)
            versionNameItem.itemType = "textView"
            stateMachineUtils.makeDefaultState(versionNameItem, itemPadding = null, 1)
            versionNameItem.currentState = PSConfigItemState.ITEM_STATE.DEFAULT //Always default state
            debugDetailItems.add(versionNameItem)

            //Add version code
            var versionCode : Any? = null
            // getPackageInfo throws PackageManager.NameNotFoundException when the package is not
            // found. That exception lands in the catch, so the whole list is discarded.
            val packageInfo = context?.packageManager?.getPackageInfo(context.packageName, 0)
            // On API 28 (P) and later this row shows the long version code. On older releases it
            // shows the versionName string under the same "Version Code" label.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                versionCode = packageInfo?.longVersionCode
            else
                versionCode = packageInfo?.versionName

            // If packageInfo is null, versionCode stays null, and toString() on a null Any? gives
            // the text "null".
            val versionCodeItem = ToolbarItem(action= Action.ActionName.OPEN_CUSTOM_VIEW.configName, bgColor = "rgb(0, 0, 0)", text = "Version Code", message = versionCode.toString())
            versionCodeItem.itemType = "textView"
            stateMachineUtils.makeDefaultState(versionCodeItem, itemPadding = null, 2)
            versionCodeItem.currentState = PSConfigItemState.ITEM_STATE.DEFAULT //Always default state
            debugDetailItems.add(versionCodeItem)

            //Add app guid
            val applicationGuid = sdkManager?.configModel?.app?.guid
            val applicationGuidItem = ToolbarItem(action= Action.ActionName.OPEN_CUSTOM_VIEW.configName, bgColor = "rgb(0, 0, 0)", text = "Application GUID", message = applicationGuid)
            applicationGuidItem.itemType = "textView"
            stateMachineUtils.makeDefaultState(applicationGuidItem, itemPadding = null, 3)
            applicationGuidItem.currentState = PSConfigItemState.ITEM_STATE.DEFAULT //Always default state
            debugDetailItems.add(applicationGuidItem)

            //Add edition guid
            val latestEditionGuid = sdkManager?.configModel?.editions?.firstOrNull()?.editionGuid
            // The guid comes from the first edition in the config model. It is null when the
            // editions list is empty or missing, and it is then passed as a null message.
            val latestEditionGuidItem = ToolbarItem(action= Action.ActionName.OPEN_CUSTOM_VIEW.configName, bgColor = "rgb(0, 0, 0)", text = "Latest Edition GUID", message = latestEditionGuid)
            latestEditionGuidItem.itemType = "textView"
            stateMachineUtils.makeDefaultState(latestEditionGuidItem, itemPadding = null, 4)
            latestEditionGuidItem.currentState = PSConfigItemState.ITEM_STATE.DEFAULT //Always default state
            debugDetailItems.add(latestEditionGuidItem)

            //Firebase Installation ID
            val firebaseInstallationId = sdkManager?.firebaseInstallationId ?: "Unable to get Installation ID"
            // A missing installation ID or FCM token is replaced by readable fallback text, unlike
            // the guids above, which stay null.
            val firebaseInstallationIdItem = ToolbarItem(action= Action.ActionName.OPEN_CUSTOM_VIEW.configName, bgColor = "rgb(0, 0, 0)", text = "Firebase Installation Id", message = firebaseInstallationId)
            firebaseInstallationIdItem.itemType = "textView"
            stateMachineUtils.makeDefaultState(firebaseInstallationIdItem, itemPadding = null, 4)
            firebaseInstallationIdItem.currentState = PSConfigItemState.ITEM_STATE.DEFAULT //Always default state
            debugDetailItems.add(firebaseInstallationIdItem)

            val fcmToken = sdkManager?.fcmToken ?: "Unable to get FCM Token"
            val fcmTokenItem = ToolbarItem(action= Action.ActionName.OPEN_CUSTOM_VIEW.configName, bgColor = "rgb(0, 0, 0)", text = "FCM Token", message = fcmToken)
            fcmTokenItem.itemType = "textView"
            stateMachineUtils.makeDefaultState(fcmTokenItem, itemPadding = null, 4)
            fcmTokenItem.currentState = PSConfigItemState.ITEM_STATE.DEFAULT //Always default state
            debugDetailItems.add(fcmTokenItem)

            //Add AutoCleanup Date & Time
            val autoCleanerInfo = ReaderManagerInstance.getInstance().getAutoCleaner()?.let {
                // Shows selectionTimestamp plus selectedInterval days, formatted dd/MM/yy
                // HH:mm:ss. For example, a selection at time T with interval 7 shows T plus seven
                // days. A non-positive interval or a disabled cleaner gives "Do not delete", and a
                // non-positive timestamp gives "[N/A]".
                if (it.selectionTimestamp > 0) {
                    if (it.selectedInterval > 0 && it.isEnabled) {
                        val calendar: Calendar = Calendar.getInstance()
                        calendar.setTimeInMillis(it.selectionTimestamp);
                        // Adding to DAY_OF_YEAR carries over month and year boundaries, so long
                        // intervals still land on the correct calendar date.
                        calendar.add(Calendar.DAY_OF_YEAR, it.selectedInterval)
                        // An empty formatted string becomes "[N/A]". A null result makes the let
                        // block yield null, which the trailing ?: also turns into "[N/A]", as it
                        // does when there is no auto cleaner.
                        PSUtils.convertTimeStampToDate(
                            calendar.timeInMillis,
                            "dd/MM/yy HH:mm:ss"
                        )?.ifEmpty { "[N/A]" }
                    }
                    else
                        "Do not delete"
                }
                else
                    "[N/A]"
            } ?: "[N/A]"

            val autoCleanerItem = ToolbarItem(action= Action.ActionName.OPEN_CUSTOM_VIEW.configName, bgColor = "rgb(0, 0, 0)", text = "Auto cleanup time", message = autoCleanerInfo)
            autoCleanerItem.itemType = "textView"
            stateMachineUtils.makeDefaultState(autoCleanerItem, itemPadding = null, 4)
            autoCleanerItem.currentState = PSConfigItemState.ITEM_STATE.DEFAULT //Always default state
            debugDetailItems.add(autoCleanerItem)

            return debugDetailItems
        }
        catch (e: Throwable)
        {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                this.javaClass.simpleName,
                e
            ))

            return null
        }
    }

    // Removes the root built by makeDeveloperMenuItem, matched only by its "Developer" text, so
    // that label must match in both places. A null or empty list is left untouched.
    open fun removeDeveloperItem(items: MutableList<ToolbarItem>?)
    {
        try
        {
            if (items != null && items.isNotEmpty())
            {
                var developerItem: ToolbarItem? = null

                // The match is only recorded during iteration and removed afterwards, because
                // removing from a list inside forEach throws ConcurrentModificationException. If
                // several items match, the last one found is the one removed.
                items.forEach { item ->
                    if (item is ToolbarItem && item.text == "Developer") {
                        developerItem = item
                    }
                }

                if (developerItem != null) {
                    items.remove(developerItem!!)
                }
            }
        }
        catch (e: Throwable)
        {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                this.javaClass.simpleName,
                e
            ))
        }
    }
}
