package fme

import com.fensaza.packages.logger.enums.LogLevelEnum
import org.json.JSONArray

/**
 * Links aliasId to userId via POST /user-alias/setUserAlias.
 * On success, persists the JSON array of all alias IDs to aliasStore.
 * On a missing response or a status other than 200, logs ERROR (SET_ALIAS_ERROR).
 */
class SetAliasAction(private val aliasStore: AliasStore, private val userId: String, private val aliasId: String) {

    suspend fun run() {
        // The sender is used only to turn an empty map into the query, so the request has no query
        // parameters.
        val sender = aliasStore.senderLazy.value
        val client = NetworkClient.instance
            client.initialize()

        val headers = EventNetwork.sender.buildHeaders(null, null)
        val body =  mapOf("userId" to userId, "aliasId" to aliasId)

        val request = ApiRequest(
            host = SdkConfig.instance?.host,
            method = "POST",
            path = "/user-alias/setUserAlias",
            query = sender.toStringKeyedMap(emptyMap<String, Any>()),
            body = body,
            headers = headers,
            protocol = SdkConfig.instance?.scheme,
            port = SdkConfig.instance?.port ?: 0,
            contentType ="application/json" )

        val result = NetworkClient.instance.execute(request)

        // A null result or any status other than 200, including other 2xx codes, logs the error
        // and skips saving aliases.
        if(result == null || result.statusCode != 200){
            // A null result is logged as "Status CODE: null".
            val errorResponse =  mapOf("err" to "Status CODE: ${result?.statusCode}")
            SdkLogger.instance.log(LogLevelEnum.ERROR,"SET_ALIAS_ERROR",errorResponse)
            return
        }

        // Build normalized array of ALL alias IDs currently in map + the new aliasId
        val normalizedArray = JSONArray()
        @Suppress("UNCHECKED_CAST")
        val aliasMap = aliasStore.getAliasMap() as Map<String, String>
        // Existing keys are written first and aliasId last. If aliasId is already a key, it
        // appears twice because nothing removes duplicates.
        for (id in aliasMap.keys) normalizedArray.put(id)
        // Ensure the newly linked aliasId is also included
        if (aliasId != null) normalizedArray.put(aliasId)

        aliasStore.saveAliases(normalizedArray.toString())

    }

}
