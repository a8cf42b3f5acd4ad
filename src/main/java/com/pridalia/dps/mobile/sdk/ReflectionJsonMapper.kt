package com.pridalia.dps.mobile.sdk

import org.json.JSONException
import org.json.JSONObject

/**
 * Serialises an object's declared fields, as strings, to a [JSONObject] via reflection.
 * Fields whose string value matches an excluded value are skipped.
 */
object ReflectionJsonMapper {

    @Throws(IllegalAccessException::class, JSONException::class)
    fun toJsonObject(obj: Any): JSONObject {
        val json = JSONObject()
        for (field in obj.javaClass.declaredFields) {
            field.isAccessible = true
            val value = "${field.get(obj)}"
            if (value != StringCodec.decode("", 27)) json.put(field.name, value)
        }
        return json
    }
}
