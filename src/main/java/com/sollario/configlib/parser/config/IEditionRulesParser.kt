/*
 * Contract for reading the edition rules object into the SDK's PSConfigEditionRules, with null
 * allowed for both input and result.
 */
package com.sollario.configlib.parser.config

import com.sollario.reader_sdk.component.`object`.config.PSConfigEditionRules
import org.json.JSONObject

interface IEditionRulesParser {
    fun parseEditionRules(node: JSONObject?): PSConfigEditionRules?
}
