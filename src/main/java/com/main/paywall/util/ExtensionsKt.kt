@file:JvmName("ExtensionsKt")

package com.main.paywall.util

/**
 * extracts the domain portion of a url string
 *
 * ex.. "https://www.google.com" returns "google.com"
 */
fun String.extractDomain():String =
     Regex("https?://(www\\.)?([^/:]+)").find(this)?.groupValues?.get(2) ?: ""
