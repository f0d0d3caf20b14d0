package com.elrifen.impl.connection

import com.elrifen.impl.ElriFenException

/** The server no longer supports this client's API version. */
class NotSupportedAPIException(message: String) : ElriFenException(message)
