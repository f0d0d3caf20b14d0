package com.sollario.readerui.component.model

import java.util.ArrayList

/**
 * Main publication item data model.
 */
data class PublicationModel(
    /** The pub guid of this publication */
    val pubGuid: String,
    /** The display friendly name of this publication */
    val pubName: String,
    /** The type of publication, one of the [PublicationModelType] values */
    val pubType: String = PublicationModelType.TYPE_REPLICA,
    /** Maximum editions to return when building this publication archive. */
    val maximumEditionCount: Int = 30,
    val publishedJsonDomain: String? = null,
    /** Set to false to prevent the date picker from displaying */
    val showDatePicker: Boolean? = null,
    /** Contains possible group publications belonging to this publication/app */
    var items: ArrayList<PublicationModel>? = null,
    /** The starting date of the date picker */
    val datePickerStartTimestamp: Long? = null,
    /** The date format used for editions */
    val editionDateFormat: String? = null,
    val saveEditionLastViewedPage: Boolean? = null
)
