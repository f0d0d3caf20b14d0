/*
 * Shared Android helpers for cancelling Rx subscriptions, wiping the app's data directory once on
 * first run, showing and hiding the soft keyboard, checked casts, app-name lookup, and choosing
 * bottom navigation tabs from config. The tab helpers keep enabled tabs sorted by position. When
 * the config yields none, or throws, they fall back to the built-in default list, filtered and
 * sorted the same way. clearAppDataIfThisIsAFirstRun drives clearApplicationData, which calls the
 * recursive deleteDir on each entry.
 */
@file:JvmName("Utils")

package com.selrator.utils

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.selrator.NavigationPanelView
import com.selrator.config.AppConfig
import java.io.File
import rx.Subscription

private const val PRESS_DEMOCRAT = "the press democrat"
private const val ORANGE_COUNTY_REGISTER = "orange county register"
private const val CHICAGO_TRIBUNE = "chicago tribune"

const val NEWSPAPER_TITLE = "NewsPaper"
const val ALERTS_TITLE = "Alerts"
const val SECTIONS_TITLE = "Sections"
const val SAVED_TITLE = "Saved"
const val YOUR_NEWS_TITLE = "YourNews"
const val GAMES_TITLE = "Games"
const val TOP_NEWS_TITLE = "TopNews"

/**
 * These names are lowercase, and doesAppHaveMultipleNewspapers matches them exactly, so a caller's
 * app name must use the same case.
 */
val APPS_WITH_MULTIPLE_NEWSPAPERS = listOf(
    CHICAGO_TRIBUNE, PRESS_DEMOCRAT, ORANGE_COUNTY_REGISTER
)

/**
 * Fallback tab set. Because Games is disabled, the default active order is TopNews, Sections,
 * YourNews, NewsPaper.
 */
val defaultBottomNavTabsList = listOf(
    AppConfig.BottomNavTabsModel(TOP_NEWS_TITLE, true, 0),
    AppConfig.BottomNavTabsModel(SECTIONS_TITLE, true, 1),
    AppConfig.BottomNavTabsModel(YOUR_NEWS_TITLE, true, 2),
    AppConfig.BottomNavTabsModel(GAMES_TITLE, false, 3),
    AppConfig.BottomNavTabsModel(NEWSPAPER_TITLE, true, 4),

)

fun unsubscribe(vararg subs: Subscription?) {
    subs.forEach {
        // Null entries and subscriptions that are already unsubscribed are skipped, so the same
        // subscription may be passed more than once.
        it?.takeIf { !it.isUnsubscribed }?.unsubscribe()
    }
}

fun clearAppDataIfThisIsAFirstRun(context: Context) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    // A missing flag reads as false, so a fresh install clears its data once; after true is
    // committed, later launches skip the wipe.
    if (!prefs.getBoolean("isFirstLaunch", false)) {
        clearApplicationData(context)
        // mark first time has runned.
        val editor = prefs.edit()
        editor.putBoolean("isFirstLaunch", true)
        editor.commit()
    }
}

fun clearApplicationData(context: Context) {
    val cache = context.cacheDir
    // The parent of cacheDir is the app's private data directory, and every entry in it except
    // "lib" is deleted recursively.
    val appDir = File(cache.parent)
    if (appDir.exists()) {
        for (s in appDir.list()) {
            if (s != "lib") {
                val isDeletedSuccess: Boolean = deleteDir(File(appDir, s))
                Log.i(
                    "TAG",
                    "******* DELETED FILE /data/data/APP_PACKAGE/$s - $isDeletedSuccess *******"
                )
            } else {
                Log.i("TAG", "******* LIB FILE /data/data/APP_PACKAGE/$s *******")
            }
        }
    }
}

/**
 * Children are deleted depth-first before the directory itself, because File.delete fails on a
 * non-empty directory. It returns false at the first child that cannot be deleted and leaves the
 * remaining entries. A null input returns false.
 */
fun deleteDir(dir: File?): Boolean {
    if (dir != null && dir.isDirectory) {
        val children: Array<String> = dir.list()
        for (i in children.indices) {
            val success = deleteDir(File(dir, children[i]))
            if (!success) {
                return false
            }
        }
    }
    return dir?.delete() ?: false
}

fun hideKeyboard(activity: Activity) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Find the currently focused view, so we can grab the correct window token from it.
    val view = activity.currentFocus
    // Without a focused view there is no window token to pass, so the keyboard is left as it is.
    if (view != null) {
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun openSoftKeyboard(context: Context, editText: EditText) {
    val inputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The flag 1 equals InputMethodManager.SHOW_IMPLICIT.
    inputMethodManager.showSoftInput(editText, 1)
}

/**
 * The reified T lets the is-check run at runtime. A null receiver throws NullPointerException, and
 * any other mismatch throws ClassCastException naming the required type.
 */
inline fun <reified T> Any?.castOrThrow(): T = when {
    this == null -> throw NullPointerException("Can not cast null to ${T::class.java.simpleName}")
    this is T -> this
    else -> throw ClassCastException("${this.javaClass} must implement ${T::class.java.simpleName}")
}

@Suppress("UNCHECKED_CAST")
fun <T> Any?.castOrThrow(cls: Class<T>): T = when {
    this == null -> throw NullPointerException("Can not cast null to ${cls.simpleName}")
    cls.isInstance(this) -> this as T
    else -> throw ClassCastException("${this.javaClass} must implement ${cls.simpleName}")
}


/**
 * If the label lookup throws, the fallback name "App" is returned.
 */
fun getAppName(context: Context): String {
    return try {
        val applicationInfo = context.packageManager
            .getApplicationInfo(context.packageName, 0)
        context.packageManager
            .getApplicationLabel(applicationInfo).toString()
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        "App"
    }
}

fun doesAppHaveMultipleNewspapers(appName: String): Boolean {
    return try {
        APPS_WITH_MULTIPLE_NEWSPAPERS.contains(appName)

    } catch (e: Exception) {
        Log.e("doesAppHaveMultipleNewspapersException", e.stackTraceToString())
        false
    }
}

/**
 * Example: enabled tabs at positions 2 and 0 come back ordered 0, 2. If every tab is disabled, the
 * filtered list is empty, takeIf yields null and the defaults are used; any exception also returns
 * the defaults.
 */
fun getOrderedActiveBottomNavTabs(bottomNavTabs: List<AppConfig.BottomNavTabsModel>): List<AppConfig.BottomNavTabsModel> {
    return try {
        if (bottomNavTabs.isNotEmpty()) {
            val orderedActiveTabs =  bottomNavTabs
                .filter { it.isEnabled }
                .takeIf { !it.isNullOrEmpty() }
                ?.sortedBy { it.position }
            orderedActiveTabs ?: getDefaultBottomNavTabs()
        } else
            getDefaultBottomNavTabs()

    } catch (e: Exception) {
        Log.e("getOrderedActiveBottomNavTabsException", e.stackTraceToString())
        getDefaultBottomNavTabs()
    }
}

private fun getDefaultBottomNavTabs() = defaultBottomNavTabsList
    .filter { it.isEnabled }
    .sortedBy { it.position }

fun isNavTabActive(navTabs: List<NavigationPanelView.Tab>, navTabId: Int): Boolean {
    return try {
        // Returns true when at least one tab carries the given id.
        navTabs.filter { it.tabId == navTabId }.isNotEmpty()
    } catch (e: Exception) {
        Log.e("includesNavTabException", e.stackTraceToString())
        false
    }
}

fun isBottomNavTabEnabledOnConfigs(
    navTab: String,
    configNavTabs: List<AppConfig.BottomNavTabsModel>
): Boolean {
    return try {
        // Only the first tab with a matching title counts, and an unknown title gives false.
        configNavTabs.firstOrNull() { it.title == navTab }?.isEnabled ?: false
    } catch (e: Exception) {
        Log.e("isBottomNavTabEnabledOnConfigsException", e.stackTraceToString())
        false
    }
}
