package fme

import android.content.Context
import com.fensaza.models.Settings
import org.json.JSONObject

/** The last settings received, kept in shared preferences. */
class SettingsStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("vwo_fme_settings", Context.MODE_PRIVATE)

    fun save(json: String) {
        Settings.fromJson(json)
        prefs.edit().putString("settings", json).apply()
    }

    fun load(): Settings? = prefs.getString("settings", null)?.let { Settings.fromJson(it) }
}

/** Visitor ids already seen, so a visitor is counted once. */
class VisitorStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("vwo_fme_visitors", Context.MODE_PRIVATE)

    fun markSeen(visitorId: String): Boolean {
        if (prefs.getBoolean(visitorId, false)) return false
        prefs.edit().putBoolean(visitorId, true).apply()
        return true
    }
}

/** Puts events in the upload queue. */
class EventDispatcher(private val storage: LocalStorage) {
    fun dispatch(query: Map<String, String>, body: Any) {
        storage.add(JSONObject().put("query", JSONObject(query)).put("body", JSONObject(GsonHolder.gson.toJson(body))))
    }
}

/** Aliases of this user (alias id -> user id) and the sender used to set new ones. */
class AliasStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("vwo_fme_alias", Context.MODE_PRIVATE)
    val senderLazy: Lazy<EventNetwork.EventSender> = lazy { EventNetwork.sender }

    fun getAliasMap(): Map<String, Any?> {
        val text = prefs.getString("aliases", null) ?: return emptyMap()
        val array = org.json.JSONArray(text)
        return List(array.length()) { array.getString(it) }.associateWith { it }
    }

    fun saveAliases(json: String) {
        prefs.edit().putString("aliases", json).apply()
    }
}
