package com.elrifen.impl.connection

import org.json.JSONObject

/** The answer to one command: its result object, or an error message. */
class ElriFenResponse(val id: String, val result: JSONObject?, val error: String?)
