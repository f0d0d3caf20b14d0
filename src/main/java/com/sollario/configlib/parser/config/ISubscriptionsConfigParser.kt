/*
 * Contract for reading the subscriptions object, plus its hero and login parts on their own; nodes
 * and results may be null.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.model.Login
import com.sollario.configlib.model.SubscriptionsConfig
import com.sollario.configlib.model.SubscriptionsHeroConfig
import org.json.JSONObject

interface ISubscriptionsConfigParser {
    fun parseSubscriptions(node: JSONObject?): SubscriptionsConfig?
    fun parseHero(node: JSONObject?): SubscriptionsHeroConfig?
    fun parseLogin(node: JSONObject?): Login?
}
