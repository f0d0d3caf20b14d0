/*
 * Shared Gson instance that writes Props through PropsSerializer and reads untyped JSON numbers as
 * Long when integral, otherwise as Double.
 */
package fme

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.fensaza.models.request.Props
import com.fensaza.models.request.PropsSerializer

object GsonHolder{
    val gson = GsonBuilder()
        .registerTypeAdapter(Props::class.java, PropsSerializer())
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()
}
