package com.sollario.readerui.component.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

object PublicationModelType {
    const val TYPE_APP = "app"

    /**
     * SOURCE retention drops this annotation at compile time, so reflection cannot see it at
     * runtime; the type values stay plain strings.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ModelTypeAnnotation

    /** Contains a group of publications for example a newspaper chain or for example 'free publications' **/
    const val TYPE_GROUP = "group"

    /** Contains publications, each being either a replica or kiosk **/
    const val TYPE_PUBLICATION = "publication"

    /** Contains a single pub guid, each being a replica **/
    const val TYPE_REPLICA = "replica"

    /** Contains a single pub guid, each being a push notified replica **/
    const val TYPE_KIOSK = "kiosk"

    /** Contains editions **/
    const val TYPE_EDITION = "edition"

    /** Contains a features, news, etc. **/
    const val TYPE_SINGLE = "single"
}
