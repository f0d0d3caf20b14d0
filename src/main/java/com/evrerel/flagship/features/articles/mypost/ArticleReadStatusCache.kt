/*
 * Records a read article URL by appending it, with a date and the current time, to a JSON list
 * kept in shared preferences, then posts the URL to a LiveData.
 */
package com.evrerel.flagship.features.articles.mypost

import android.content.SharedPreferences
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrerel.android.commons.config.Constants
import com.lorvalor.android.wapocontent.ReadIndicatorDataHolder

import java.lang.reflect.Type
import java.util.Date

val type: Type = object : TypeToken<List<ReadIndicatorDataHolder>>() {}.type

fun writeReadArticle(
    prefs: SharedPreferences,
    readArticleUrl: String,
    date: Date?,
    mutableLiveData: MutableLiveData<Any>
) {
    // If no editor is returned, the function exits before the LiveData is updated.
    prefs.edit().let { editor ->
        editor ?: return
        val jsonString: String? = prefs.getString(Constants.PREF_KEY_ARTICLE_READ_STATUS_SET , null)
        val gson = Gson()

        val readList: MutableList<ReadIndicatorDataHolder>? = try {
            // A missing or unparseable value starts an empty list, so a corrupt entry is
            // overwritten on the next write.
            if (jsonString == null) mutableListOf() else gson.fromJson(jsonString, type)
        } catch (e: Exception) {
            Log.i("JSON_STRING",jsonString ?: "String was null")
            mutableListOf()
        }
        // A URL already listed is not added again and keeps its first timestamp; a null parse
        // result writes nothing.
        readList?.map { it.readArticleUrl }?.let { readSet ->
            if (!readSet.contains(readArticleUrl)) {
                readList?.add(ReadIndicatorDataHolder(readArticleUrl, date, System.currentTimeMillis()))
                val json = gson.toJson(readList)
                editor.putString(Constants.PREF_KEY_ARTICLE_READ_STATUS_SET, json).apply()
            }
        }
    }
    // Set even for duplicates; setValue must run on the main thread.
    mutableLiveData.value = readArticleUrl
}
