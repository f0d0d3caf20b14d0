/*
 * Open, mutable description of one settings row, combining Int values, display flags and two
 * optional callbacks.
 */
package com.sollario.readerui.component.model

open class SettingItem {

    var mId: Int = 0
    var mIcon: Int = 0
    var mTitle: Int = 0
    var mDescription: Int = 0
    var showNextArrow: Boolean = true
    var isToggleSwitch: Boolean = false
    var isToggled: Boolean = false
    /**
     * Takes a Boolean and is null until assigned, so any caller must handle its absence.
     */
    var toggleSwitchAction: ((Boolean) -> Unit)? = null
    var isCustomText: Boolean = false
    var customTextGetter: (() -> String)? = null

}
