/*
 * Tracks which articles the user has read. A JSON list of read records kept in SharedPreferences
 * is checked against an article's server update time. Both getters hand out the same LiveData
 * instance, so every observer shares one update stream.
 */
package com.evrerel.flagship.features.pagebuilder

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrerel.android.commons.config.Constants
import com.lorvalor.android.wapocontent.ReadIndicatorDataHolder
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

private val readStatusUpdateMutableLiveData = MutableLiveData<Any>()
const val LAST_UPDATED_DATE_FORMAT_IN_SERVER_Z = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
const val LAST_UPDATED_DATE_FORMAT_IN_SERVER_OFFSET = "yyyy-MM-dd'T'HH:mm:ssXXX"

/**
 * Gson needs this reflected list type because the generic element type is erased at runtime.
 */
val type: Type = object : TypeToken<List<ReadIndicatorDataHolder?>?>() {}.type

fun getReadStatusUpdateMutableLiveData(): MutableLiveData<Any> {
    return readStatusUpdateMutableLiveData
}

fun getReadStatusUpdateLiveData() : MutableLiveData<Any> {
    return readStatusUpdateMutableLiveData
}

fun getAllReadArticles(prefs: SharedPreferences, url: String, timeStamp: String): Boolean {
    var readArticle = false
    val listOfReadArticleString: String? = prefs.getString(Constants.PREF_KEY_ARTICLE_READ_STATUS_SET, null)
    var listOfReadArticle: List<ReadIndicatorDataHolder>? = null
    listOfReadArticleString?.let {
        listOfReadArticle = Gson().fromJson(it, type)
    }
    // Only the first entry whose URL matches decides the result; the early return inside the loop
    // skips any later duplicates.
    listOfReadArticle?.forEach {
        if(it.readArticleUrl == url) {
            try {
                // Timestamps come either with milliseconds and 'Z' or with a zone offset
                val articleLastUpdatedTime = try {
                    SimpleDateFormat(LAST_UPDATED_DATE_FORMAT_IN_SERVER_Z).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(timeStamp)
                } catch (pe: ParseException) {
                    SimpleDateFormat(LAST_UPDATED_DATE_FORMAT_IN_SERVER_OFFSET).parse(timeStamp)
                }
                // The article counts as read only if the stored read time is strictly later than
                // its last update, e.g. read at 10:05 and updated at 10:00 gives true; an update
                // after reading makes it unread again.
                if(it.date != null && it.date!!.compareTo(articleLastUpdatedTime) > 0 ) {
                    readArticle = true
                }
            }catch (e: Exception) {
                // A timestamp matching neither format lands here and leaves the result false.
                Log.e("getAllReadArticlesException", e.stackTraceToString())
            }
            return readArticle
        }
    }
    return readArticle
}
