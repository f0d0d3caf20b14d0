/*
 * Groups editions into one main edition plus magazine and archive lists, each null until a caller
 * assigns it.
 */
package com.sollario.readerui.component.model

import com.sollario.reader_sdk.component.`object`.content.ReaderEdition

import java.util.ArrayList

class PublicationGroup {

    var mMagazines: ArrayList<ReaderEdition>? = null
    var mArchive: ArrayList<ReaderEdition>? = null
    var mMainPublication: ReaderEdition? = null

}
