package com.fensaza.models.user

/** A gateway service the flags may be evaluated through, given by its URL. */
class GatewayService(val url: String)
