/*
 * Gson reads a label's whole JSON class string into one constant, and a constant matches only its
 * exact string, with the same words in the same order.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class LabelStyle {

    /**
     * Only the annotation string decides the match, so a constant's name can change without
     * affecting parsing.
     */
    @SerializedName("label label-btn label-with-background")
    LABEL_BTN,

    @SerializedName("label label-bar label-with-background")
    LABEL_BAR,

    @SerializedName("label label-bar label-with-background-line")
    LABEL_BAR_LINE,

    @SerializedName("label label-normal")
    NORMAL,

    @SerializedName("label label-underline")
    UNDERLINE,

    @SerializedName("label label-kicker")
    KICKER,

    @SerializedName("label label-highlight")
    HIGHLIGHT,

    @SerializedName("label label-light")
    LIGHT,

    @SerializedName("label label-light label-small")
    LIGHT_SMALL,

    @SerializedName("label label-normal label-small")
    NORMAL_SMALL

}
