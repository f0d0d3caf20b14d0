/*
 * Maps a file's first byte to a file extension or MIME type; the map values mix both forms, and
 * several bytes share one value.
 */
package com.sollario.timessdk.util

object ContentManipUtils {

    val magicNumbers = mapOf<Byte, String>(
            (-119).toByte() to ".png",
            (-1).toByte() to ".jpg",
            71.toByte() to ".gif",
            73.toByte() to ".tiff",
            77.toByte() to ".tiff",
            37.toByte() to ".pdf",
            80.toByte() to "application/vnd.ms-powerpoint",
            (-48).toByte() to "application/vnd.ms-word",
            67.toByte() to "application/vnd.ms-word",
            83.toByte() to "application/vnd.ms-word"
    )

    /**
     * Returns the extension or mime type for the submitted first byte
     */
    fun getMimeTypeExtension(firstByte: Byte?): String {
        // A null or unlisted byte gives the generic binary type.
        return magicNumbers[firstByte] ?: "application/octet-stream"
    }
}
