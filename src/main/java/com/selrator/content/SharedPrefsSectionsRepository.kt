package com.selrator.content

import android.content.Context

import com.evrerel.view.menu.MenuItem
import com.evrerel.view.menu.RegularItem

/**
 * Each section is stored as one preference entry in prefFile ("recent_sections" when null), with
 * the id as key and the name as value; the ids in recency order, oldest first, under ORDER_KEY.
 */
class SharedPrefsSectionsRepository @JvmOverloads constructor(
    context: Context,
    var capacity: Int = 0,
    prefFile: String? = null
) : RecentSectionsRepository {

    // Loaded from the preferences on first access
    private val olderItems: MutableList<MenuItem> by lazy { readItems(context) }
    /**
     * Holding the application context keeps a passed Activity from being retained.
     */
    private val context: Context = context.applicationContext
    private val prefFile: String = prefFile ?: "recent_sections"

    override fun getSections(): List<MenuItem> = olderItems

    override fun addSection(section: MenuItem) {
        var itemIndex = -1
        for ((index, item) in olderItems.withIndex()) {
            if (item.id == section.id) {
                itemIndex = index
                break
            }
        }

        // A known id is removed and appended again, so it moves to the end instead of appearing
        // twice. A new id at capacity drops the first entry.
        if (itemIndex >= 0) {
            olderItems.removeAt(itemIndex)
        } else if (capacity > 0 && olderItems.size == capacity) {
            olderItems.removeAt(0)
        }
        olderItems.add(section)

        saveList(olderItems)
    }

    private fun saveList(items: List<MenuItem>) {
        val prefs = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Clearing first makes entries dropped from the list disappear from the file too.
        editor.clear()

        items.forEach { item -> editor.putString(item.id, item.name.toString()) }
        editor.putString(ORDER_KEY, items.joinToString("\n") { it.id })
        editor.apply()
    }

    private fun readItems(context: Context): MutableList<MenuItem> {
        val prefs = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE)
        val result = mutableListOf<MenuItem>()

        // Every stored entry comes back as a RegularItem, built from its key and value, in the
        // stored order (the entries themselves come back unordered).
        val order = prefs.getString(ORDER_KEY, null)?.split("\n").orEmpty()
        prefs.all.entries.filter { it.key != ORDER_KEY }.sortedBy { order.indexOf(it.key) }
            .forEach { entry -> result.add(RegularItem(entry.key, entry.value.toString())) }
        return result
    }

    private companion object {
        const val ORDER_KEY = "recent_sections_order"
    }
}
