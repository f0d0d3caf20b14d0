/*
 * Tag kinds that ElementsPlayer passes to HTMLFactory.formHTMLTag when it builds its page.
 */
package com.quadator.connatixplayersdk.internal.managers

enum class TagType { renderScriptTag, playerScriptTag, genericScriptTag, titleTag, h1Tag, pTag, divTag }
