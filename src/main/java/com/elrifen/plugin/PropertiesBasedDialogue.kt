/*
 * Plugin that, when loaded, takes the interaction's "config" parameter, fills each {{...}} token
 * with the client's profile values and publishes the result as a PropertiesDialogueEvent for the
 * interaction id and position. init must run first because it sets the lateinit fields that onLoad
 * and replaceTokens read. init also hands the client to the shared ElriFenEventManager instance.
 */
package com.elrifen.plugin

import com.elrifen.ElriFenClient
import com.elrifen.InteractionContext
import com.elrifen.Plugin
import com.elrifen.plugin.events.ElriFenEventManager
import com.elrifen.plugin.events.PropertiesDialogueEvent

class PropertiesBasedDialogue : Plugin {
    private lateinit var elriFenClient: ElriFenClient
    private lateinit var interactionContext: InteractionContext

    override fun init(client: ElriFenClient, interactionContext: InteractionContext) {
        elriFenClient = client
        this.interactionContext = interactionContext
        ElriFenEventManager.getInstance(client)
    }

    override fun onDestroy() {
    }

    override fun onLoad() {
        // Only the first "config" value is used, and a missing parameter or an empty list falls
        // back to "{}".
        val config = interactionContext.parameters["config"]?.firstOrNull() ?: "{}"
        val finalConfig = replaceTokens(config)

        elriFenClient.eventManager.publish(
            PropertiesDialogueEvent(
                interactionContext.interactionId,
                interactionContext.positionName,
                finalConfig
            )
        )

        // if "frontendViewCount" is set to "always", always declare a view for the interaction
        val frontendViewCount = interactionContext.parameters["frontendViewCount"]?.get(0) ?: ""
        if (frontendViewCount.isNotEmpty() && frontendViewCount == "always") {
            elriFenClient.createViewEvent(interactionContext.interactionId)
        }
    }

    internal fun replaceTokens(config: String): String {
        // The match is non-greedy, so "{{a}}-{{b}}" gives two separate tokens, a and b. Because
        // "." does not match line breaks, a token split across lines stays as it is.
        return Regex("\\{\\{(.*?)\\}\\}").replace(config) { matchResult ->
            val propertyId = matchResult.groupValues[1] // The text inside {{ }}
            // Several values are joined with commas, so ["x","y"] becomes "x,y". No values gives
            // an empty string.
            val replacement = elriFenClient.getProfileValues(propertyId).joinToString(",")
            // Keep the original {{...}} if no replacement found
            if (replacement.isEmpty()) matchResult.value else replacement
        }
    }
}
