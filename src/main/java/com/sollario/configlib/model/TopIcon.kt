/*
 * Parcelable top icon of a HelperScreen: the icon and its colour.
 */
package com.sollario.configlib.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TopIcon(
        val icon: String? = null,
        val iconcolor: String? = null
) : Parcelable
