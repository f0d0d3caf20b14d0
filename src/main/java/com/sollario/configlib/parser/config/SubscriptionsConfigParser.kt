/*
 * Maps subscription-related JSON nodes into config models: the whole subscriptions node through
 * Gson reflection, and the hero and login nodes field by field with optString. Each method returns
 * null for a null node, and any thrown error is reported through ReaderManager and turned into a
 * null result.
 */
package com.sollario.configlib.parser.config

import com.google.gson.Gson
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Login
import com.sollario.configlib.model.SubscriptionsConfig
import com.sollario.configlib.model.SubscriptionsHeroConfig
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.json.JSONObject

open class SubscriptionsConfigParser (protected val configInstance: ConfigInstance): ISubscriptionsConfigParser {

    /**
     * Parse a Subscription node
     */
    override fun parseSubscriptions(node: JSONObject?): SubscriptionsConfig? {
        if (node != null) {
            try {
                // Serialises the node back to text and lets a new Gson instance bind it to
                // SubscriptionsConfig by field name; JSON keys with no matching field are ignored,
                // and a type mismatch throws into the catch below.
                val subConfig = Gson().fromJson(node.toString(), SubscriptionsConfig::class.java)
                return subConfig

            } catch (throwable: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.simpleName,
                        throwable
                    )
                )
            }
        }
        return null
    }

    /**
     * Parse hero node
     */
    override fun parseHero(node: JSONObject?): SubscriptionsHeroConfig? {
        if (node != null) {
            try {
                // Missing "landscape" or "portrait" keys become empty strings, so even an empty
                // object produces a hero with two "" values.
                val hero = SubscriptionsHeroConfig(
                    node.optString("landscape"),
                    node.optString("portrait")
                )
                return hero
            } catch (throwable: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.simpleName,
                        throwable
                    )
                )
            }
        }
        return null
    }

    /**
     * Parse login node
     */
    override fun parseLogin(node: JSONObject?): Login? {
        if (node != null) {
            try {
                // An empty node still yields a Login whose accountDeletionUrl is "".
                val login = Login(
                    accountDeletionUrl = node.optString("accountDeletionUrl")
                )
                return login
            } catch (throwable: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.simpleName,
                        throwable
                    )
                )
            }
        }
        return null
    }
}
