@file:JvmName("Intents")

package com.selrator.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

fun Context.openWeb(url: String?) {
    // A null, empty or whitespace-only url is ignored, so no intent is built.
    if (url.isNullOrBlank()) return
    val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // Only launch when some activity can handle the link
    if (webIntent.resolveActivity(packageManager) != null) {
        startActivity(webIntent)
    }
}
