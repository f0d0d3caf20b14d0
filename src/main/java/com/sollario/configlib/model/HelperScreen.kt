/*
 * What one helper screen shows: colours, title, description, portrait and landscape images, a
 * small image, top icons and a video. @Parcelize generates the Parcelable code, so a HelperScreen
 * can be put into a Bundle or Intent.
 */
package com.sollario.configlib.model

import android.os.Parcelable
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import kotlinx.parcelize.Parcelize

@Parcelize
data class HelperScreen(
        val color: String? = null,
        val description: String? = null,
        val landscapeUrl: String? = null,
        val portraitUrl: String? = null,
        val smallImage: String? = null,
        val textColor: String? = null,
        val title: String? = null,
        val topIcons: List<TopIcon>? = null,
        val video: TemplateVideo? = null
) : Parcelable
