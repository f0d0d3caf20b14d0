package fme

/** Requests kept while the network was not yet initialised. */
object PendingRequests {
    val requests: MutableList<ApiRequest> = java.util.Collections.synchronizedList(ArrayList())
}
