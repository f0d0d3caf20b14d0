package com.elrifen

/** A plugin run for an interaction: init, then onLoad; onDestroy when it goes away. */
interface Plugin {
    fun init(client: ElriFenClient, interactionContext: InteractionContext)

    fun onLoad()

    fun onDestroy()
}
