/*
 * Builds an offline-settings preference screen in code from a list of Setting descriptions in the
 * app config, then adds one switch per site section under the "prefCatOfflineSections" category.
 * onCreatePreferences first reads three text styles from PreferenceStyle, creates an empty screen,
 * and turns each Setting into a Preference recursively, so each category holds its own children.
 * Titles and summaries may be literal text or "@string" resource names, and are wrapped in spans
 * using the resolved style. The section switches are added last, so they appear only if the config
 * list created a category with that key.
 */
package com.selrator.settings

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.TypedValue

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import com.selrator.IMainApp
import com.selrator.config.Setting
import com.selrator.config.SiteServiceConfig
import com.selrator.maincontroller.R
import com.evrerel.android.commons.config.BaseConfig
import com.evrerel.text.FontSizeDialog
import com.evrerel.text.WpTextAppearanceSpan

import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicInteger

import rx.Subscription

class SettingsOfflineFragment : PreferenceFragmentCompat() {

    private var fontSizeDialog: FontSizeDialog? = null
    private var syncStatusSubscription: Subscription? = null

    /**
     * Style resource ids for item titles, summaries and category titles; they stay 0 until
     * onCreatePreferences reads them.
     */
    internal var itemStyle: Int = 0
    internal var itemSummaryStyle: Int = 0
    internal var itemCategoryStyle: Int = 0
    /**
     * Receives every top-level preference; it must be set before createSetting runs, because
     * reading a lateinit property that was never set throws.
     */
    private lateinit var mPreferenceScreen: androidx.preference.PreferenceScreen
    /**
     * Set only when the host implements FragmentInteraction; reading it without such a host
     * throws.
     */
    protected lateinit var listener: BaseSettingsFragment.FragmentInteraction


    private var mCounter = AtomicInteger()
    private val handler = Handler()
    /**
     * When run, it swaps in a new counter that starts at zero.
     */
    private val mRunnable = Runnable { mCounter = AtomicInteger() }


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The cast to List<Setting> is unchecked, so a list holding other element types fails only
        // when an element is used.
        val settings = (requireActivity().application as IMainApp).configManager.offlineSettingsConfig.settings as List<Setting>
        // Each style id falls back to PreferenceStyle when the attribute is missing from that
        // style.
        val typedArray = requireActivity().obtainStyledAttributes(R.style.PreferenceStyle, R.styleable.Preference)
        itemStyle = typedArray.getResourceId(R.styleable.Preference_preference_item_style, R.style.PreferenceStyle)
        itemSummaryStyle =typedArray.getResourceId(R.styleable.Preference_preference_item_summary_style, R.style.PreferenceStyle)
        itemCategoryStyle = typedArray.getResourceId(R.styleable.Preference_preference_category_style, R.style.PreferenceStyle)
        typedArray.recycle()
        //Prepare the screen
        mPreferenceScreen = this.preferenceManager.createPreferenceScreen(requireActivity())
        // Assigning preferenceScreen attaches the screen to this fragment, while mPreferenceScreen
        // keeps a non-null handle for createSetting.
        preferenceScreen = mPreferenceScreen
        val typedValue = TypedValue()
        activity!!.theme.resolveAttribute(androidx.preference.R.attr.preferenceTheme, typedValue, true)

        for (setting in settings) {
            createSetting(setting, null)
        }
        // Runs after the loop because it finds the sections category by key, and that category
        // exists only once the config settings have been built.
        prepareOfflineCacheSettingsPreference()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both onAttach overloads assign the listener, so either the new or the deprecated
        // framework callback can set it.
        if (context is BaseSettingsFragment.FragmentInteraction) {
            listener = context
        }
    }

    @Suppress("DEPRECATION")
    override fun onAttach(context: Activity) {
        super.onAttach(context)
        if (context is BaseSettingsFragment.FragmentInteraction) {
            listener = context
        }
    }

    /**
     * Example: a CATEGORY setting with two children becomes a WlPreferenceCategory added to the
     * screen, and each child is then created with that category as its parent. A null setting
     * throws at the !!.
     */
    fun createSetting(setting: Setting?, prefCategory: PreferenceCategory?) {
        //Create the appropriate object
        val p: androidx.preference.Preference
        when (setting!!.settingsType) {
            Setting.Type.CATEGORY -> {
                p = com.selrator.settings.WlPreferenceCategory(activity, setting)
            }
            Setting.Type.PREFERENCE -> {
                p = com.selrator.settings.WlPreference(activity, setting)
            }
            Setting.Type.SWITCH -> {
                p = com.selrator.settings.WlSwitchPreference(activity, setting)

                (p as com.selrator.settings.WlSwitchPreference).setWidgetLayoutResource(R.layout.switch_compat)
            }
            Setting.Type.DIVIDER -> {
                p = com.selrator.settings.WlPreference(activity, setting)
                p.setLayoutResource(R.layout.preference_category_divider)
            }
            // LIST
            else -> p = com.selrator.settings.WlPreference(activity, setting)
        }
        // Without a key the preference keeps none, so it cannot be found by key later.
        if (setting.key != null)
            p.key = setting.key

        if (setting.title != null) {
            //Build the title
            val style = if (p is androidx.preference.PreferenceCategory) itemCategoryStyle else itemStyle
            val context = requireActivity().applicationContext
            p.setTitle(applyStyle(context, formatTitle(getValueFromResource(setting.title!!), style), style))
        }

        if (setting.summary != null) {
            val context = requireActivity().applicationContext
            p.setSummary(applyStyle(context, getValueFromResource(setting.summary!!), itemSummaryStyle))
        }

        // Each optional property that is null is left at the Preference default.
        setting.defaultValue?.let { p.setDefaultValue(it) }
        setting.enabled?.let { p.isEnabled = it }
        setting.persistent?.let { p.isPersistent = it  }
        setting.selectable?.let { p.isSelectable = it }
        if (prefCategory != null) {
            prefCategory.addPreference(p)
        } else {
            mPreferenceScreen.addPreference(p)
        }

        // Children are created after their parent category is already in the screen.
        if (p is androidx.preference.PreferenceCategory && setting.children != null) {
            //Iterate over children
            for (child in setting.children!!)
                createSetting(child, p)
        }
    }


    private fun getValueFromResource(value: String): String {
        var value = value
        // Any value starting with "@string" is resolved through getIdentifier in the activity
        // package; if no resource matches, the id is 0 and getString throws
        // Resources.NotFoundException.
        if (value.startsWith("@string"))
            value = getString(resources.getIdentifier(value, "string", activity?.packageName))
        return value
    }

    /**
     * The result is a String, so toString drops the span set here; all that lasts is the
     * upper-casing when the style has textAllCaps set to true.
     */
    private fun formatTitle(title: String?, style: Int): String? {
        var title = title
        if (title != null) {
            val context = requireActivity().applicationContext
            if (isAllCaps(context, style))
                title = title.uppercase()
            val span = SpannableStringBuilder(title)
            span.setSpan(WpTextAppearanceSpan(activity, style), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            title = span.toString()
        }

        return title
    }

    /**
     * textAllCaps defaults to false when the style does not set it, and finally recycles the array
     * even if reading throws.
     */
    private fun isAllCaps(context: Context, resId: Int): Boolean {
        var ta: TypedArray? = null
        try {
            ta = context.obtainStyledAttributes(resId, intArrayOf(android.R.attr.textAllCaps))
            return ta.getBoolean(0, false)
        } finally {
            ta?.recycle()
        }
    }

    /**
     * The span covers the whole text, from 0 to its length.
     */
    private fun applyStyle(context: Context, text: String?, style: Int): Spanned {
        val span = SpannableStringBuilder(text)
        span.setSpan(WpTextAppearanceSpan(context, style), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    private fun prepareOfflineCacheSettingsPreference() {
        // The safe cast gives null when the category is missing; the switches are then built with
        // a null context and never added.
        val category = findPreference<Preference>("prefCatOfflineSections") as? PreferenceCategory
        val configManager = (activity?.applicationContext as IMainApp).configManager
        // The sections bar config is used when present, and the site service config otherwise; the
        // cast below throws if the chosen config is null or not a SiteServiceConfig.
        val config: BaseConfig? = if (configManager?.sectionsBarConfig != null) {
            configManager?.sectionsBarConfig
        } else {
            configManager?.siteServiceConfig
        }

        (config as SiteServiceConfig).sections.forEach { section ->
            val s = Setting(
                key = section.sectionId,
                title = section.sectionNavName ?: section.sectionName,
                settingsType = Setting.Type.SWITCH
            )
            // Example: a section with a null nav name gets its sectionName as the title, and its
            // switch state is saved under its sectionId key.
            val p = com.selrator.settings.WlSwitchPreference(category?.context, s)
            p.setWidgetLayoutResource(R.layout.switch_compat)
            p.isPersistent = true
            category?.addPreference(p)
        }

    }

    companion object {
        /**
         * No arguments are set; the fragment takes everything from the app config.
         */
        @JvmStatic
        fun newInstance(): SettingsOfflineFragment {
            return SettingsOfflineFragment()
        }

        const val PREF_SUBSCRIPTION_TYPE = "prefSubscriptionType"
        const val PREF_BUY_SUBSCRIPTION = "prefBuySubscription"
        const val PREF_RESTORE_SUBSCRIPTION = "prefRestoreSubscription"
        const val PREF_EDIT_ALERTS = "prefCatAlerts"
        const val PREF_ALERT_SETTINGS = "prefEditAlertSettings"
        const val PREF_VERSION = "prefVersion"
        const val PREF_DOWNLOAD_NOW = "prefDownloadNow"
        const val PREF_NIGHT_MODE = "prefToggleNightMode"
        const val PREF_SELECT_FONT_SIZE = "prefArticleTextSize"
        const val PREF_COPY_SUPPORT_ID = "prefCopySupportId"
        const val PREF_CONTACT_US = "prefContactUs"
        const val PREF_TERMS_OF_SERVICE = "prefTermsOfService"
        const val PREF_PRIVACY_POLICY = "prefPrivacyAndTerms"
        const val PREF_FAQ = "prefFAQ"
        const val PREF_LOGIN = "prefLogin"
        const val PREF_SYNC_HEADER = "prefCatSync"
        const val PREF_OFFLINE_READING_PREFERENCES = "prefOfflineReadingPreferences"
        const val PREF_ENABLE_OFFLINE_READING = "prefEnableOfflineReading"
        const val PREF_ADCHOICES_INFO = "prefAdChoicesInfo"
        val LAST_DOWNLOADED_TIME_FORMAT = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy")
    }
}
