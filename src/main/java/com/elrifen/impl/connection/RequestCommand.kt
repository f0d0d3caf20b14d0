package com.elrifen.impl.connection

import org.json.JSONObject

/** One command of a batched request: {id, method, params}. */
class RequestCommand(val id: String, val method: String, val params: JSONObject) {
    fun toJson(): JSONObject = JSONObject().put("id", id).put("method", method).put("params", params)
}
