/*
 * Converts org.json containers to Kotlin collections with unchecked casts, so a wrong S or T fails
 * only where an element is later read.
 */
package com.sollario.configlib.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * Convert a JSON Object to Map
 */
fun <S, T>JSONObject.convertToMap() :HashMap<S, T> {
    val map = HashMap<S, T>()
    for (key in keys()){
        get(key)?.let {
            map[key as S] = it as T
        }
    }

    return map
}

/**
 * Convert a JSON Array to List
 */
fun <T>JSONArray.convertToList() :List<T> {
    val returnList = ArrayList<T>()

    var counter = 0
    val total = this.length()
    // An empty array returns the immutable emptyList, not an ArrayList.
    if(total == 0){
        return emptyList()

    }

    while(counter < total) {
        returnList.add(this.get(counter) as T)

        counter++
    }

    returnList.trimToSize()
    return returnList
}
