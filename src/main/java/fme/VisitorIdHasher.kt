package fme

import java.util.UUID

/** A stable visitor UUID per account and user id, in upper case without dashes. */
object VisitorIdHasher {
    fun hash(visitorId: String?, accountId: String): String =
        UUID.nameUUIDFromBytes("$accountId:${visitorId ?: ""}".toByteArray(Charsets.UTF_8))
            .toString().replace("-", "").uppercase()
}
