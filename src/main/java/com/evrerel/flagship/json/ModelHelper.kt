/*
 * Top-level helpers compiled into a ModelHelper class for Java callers. mediaUrls gathers image
 * URLs from a NativeContent's items in item order, and capitalizeWords title-cases the first
 * letter of each space-separated word.
 */
@file:JvmName("ModelHelper")

package com.evrerel.flagship.json

val NativeContent.mediaUrls: List<String>
    get() {
        // Content with null items yields an empty list; item types other than the four checked add
        // nothing.
        val items = items ?: return emptyList()
        // The size is only a capacity hint, since a gallery can add several URLs for one item.
        val urls = ArrayList<String>(items.size)
        for (item in items) {
            if (item is BaseImageItem) {
                val imageUrl = item.imageURL
                if (imageUrl != null) {
                    urls.add(imageUrl)
                }
            } else if (item is GalleryItem) {
                // Null gallery entries are dropped, and a null images list adds nothing.
                val galleryUrls = item.images
                        ?.filterNotNull()
                        ?.map { it.imageURL } ?: emptyList()
                urls.addAll(galleryUrls)
            } else if (item is VideoContent) {
                val imageUrl = item.imageURL
                if (imageUrl != null) {
                    urls.add(imageUrl)
                }
            } else if (item is InstagramItem) {
                val imageUrl = item.imageURL
                if (imageUrl != null) {
                    urls.add(imageUrl)
                }
            }
        }
        return urls
    }

fun capitalizeWords(str: String?): String? {
    // Null input comes back as null.
    if (str == null) return str
    val buffer = StringBuffer(str.length)
    var capitalizeNext = true
    // Only the space character starts a new word, so tabs or newlines do not; for example, "new
    // york" becomes "New  York", with both spaces kept.
    for (ch in str) {
        if (ch == ' ') {
            capitalizeNext = true
            buffer.append(ch)
        } else if (capitalizeNext) {
            buffer.append(Character.toTitleCase(ch))
            capitalizeNext = false
        } else {
            buffer.append(ch)
        }
    }
    return buffer.toString()
}
