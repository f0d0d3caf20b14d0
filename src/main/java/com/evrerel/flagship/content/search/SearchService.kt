/*
 * Declares a Retrofit GET whose full URL and query parameters are supplied per call, emitting the
 * raw JSON body as an RxJava Observable.
 */
package com.evrerel.flagship.content.search

import com.google.gson.JsonObject

import java.util.HashMap

import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

import rx.Observable

/**
 * API service for search queries.
 */
interface SearchService {
    @GET
    fun query(
            @Url searchUrl: String,
            @QueryMap query: HashMap<String, String>
    ): Observable<JsonObject>
}
