package com.elrifen.impl

import android.content.Context

/** The id of the current profile, kept in shared preferences once a context is known. */
class ProfileIdManager {
    private var context: Context? = null
    private var id: String? = null

    fun attach(context: Context) {
        this.context = context.applicationContext
        if (id == null) id = prefs()?.getString(KEY, null)
    }

    private fun prefs() = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    var profileId: String?
        get() = id
        set(value) {
            id = value
            prefs()?.edit()?.putString(KEY, value)?.apply()
        }

    fun clear() {
        profileId = null
    }

    private companion object {
        const val PREFS = "bc_profile"
        const val KEY = "profile_id"
    }
}
