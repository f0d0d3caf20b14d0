/*
 * Gives plugin code access to one interaction. The constructor picks a locale and uses
 * resolveLocaleParameters to store one locale's parameter map, and getParameters later returns
 * copies of that map. The other getters read straight from the interaction, and getConnection
 * searches the connection list.
 */
package com.elrifen.impl

import android.app.Activity
import android.view.View
import com.elrifen.Connection
import com.elrifen.InteractionContext
import com.elrifen.impl.configuration.Logger

class InteractionContextImpl(private val interaction: Interaction,
                             private val connections: List<Connection>,
                             private val activity: Activity?,
                             locale: String)
  : InteractionContext {
  private val logger = Logger.getInstance("BC_INTERACTIONCONTEXT")

  private val localeParameters = HashMap<String, List<String>>()
  private val defaultLocale = interaction.defaultLocale

  /**
   * A blank requested locale falls back to the interaction's default locale; with neither, the
   * parameters stay empty.
   */
  init {
    val parameters = interaction.parameters
    if (locale.isNotBlank()) {
      localeParameters.putAll(resolveLocaleParameters(parameters, locale))
    } else if (defaultLocale != null) {
      localeParameters.putAll(resolveLocaleParameters(parameters, defaultLocale))
    }
  }

  /**
   * Tries the requested locale, then the default locale, then whichever key the map's iterator
   * yields first, and otherwise returns an empty map. Example: with keys {en, fr}, requesting de
   * with default fr gives fr's map; if the default were also de, it gives the first key's map.
   * Recursion stops within two steps.
   */
  private fun resolveLocaleParameters(allParameters: Map<String, Map<String, List<String>>>, locale: String): Map<String, List<String>> {
    val locales = allParameters.keys
    allParameters[locale]?.let {
      logger.info("Locale used: $locale for plugin '${interaction.pluginClass}'")
      return it
    }

    if (defaultLocale != null && defaultLocale != locale) {
      logger.info("The locale '$locale' doesn't exists, using default locale '$defaultLocale' instead. Based on all locales: $locales")
      return resolveLocaleParameters(allParameters, defaultLocale)
    }

    if (allParameters.isNotEmpty()) {
      //return first value
      val firstLocale = locales.iterator().next()
      logger.info("The default locale $locale is not valid, using the first valid locale '$firstLocale' instead. Based on all locales: $locales")
      return resolveLocaleParameters(allParameters, firstLocale)
    }

    logger.info("The interaction doesn't contain locales.")
    return HashMap()
  }

  /**
   * Scans the list in order, so the first connection with a matching id wins; an empty id returns
   * null without scanning.
   */
  override fun getConnection(id: String): Connection? {
    if (id.isEmpty()) return null

    for (connection in connections) {
      if (connection.id == id) {
        return connection
      }
    }
    return null
  }

  override fun getDialogueId(): String {
    return interaction.dialogueId
  }

  override fun getDialogueName(): String {
    return interaction.dialogueName
  }

  override fun getInteractionId(): String {
    return interaction.id
  }

  override fun getInteractionTypeId(): String {
    return interaction.interactionTypeId
  }

  override fun getName(): String {
    return interaction.name
  }

  override fun getParameters(): Map<String, List<String>?> {
    // Returns a copy, so callers cannot change the stored parameters.
    return HashMap(localeParameters)
  }

  override fun getPluginType(): String {
    return interaction.pluginType
  }

  override fun getPositionIdentifier(): String {
    return interaction.positionId
  }

  override fun getPositionName(): String {
    return interaction.positionName
  }

  override fun getView(): View? {
    // Uses the position id as the selector, so only ids written like '#name' can resolve to a
    // view.
    return getView(activity, positionIdentifier)
  }
}
