/*
 * Wraps Gson for JSON conversion and adds a sorted form. In that form an object is serialized,
 * read back as a TreeMap so top-level keys come out in string order, and serialized again.
 * convertObjectToMap builds on that sorted form.
 */
package com.pelvinex.mobileEnablement.service

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.TreeMap

object JsonUtil {

    val gson = Gson()

    // Numbers keep their own text: read as Object, Gson would turn an Int or Long into a Double.
    private val numbersAsWritten = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create()

    fun <TargetType> convertJsonToObject(json: String, type: Type): TargetType {
        return gson.fromJson(json, type)
    }

    fun <TargetType> convertJsonToObject(json: String, toClass: Class<TargetType>): TargetType {
        return gson.fromJson(json, toClass)
    }

    fun convertObjectToJson(obj: Any): String {
        return gson.toJson(obj)
    }

    fun convertObjectToSortedJson(obj: Any): String {
        // Only fields that the default gson serializes reach the TreeMap, because the round trip
        // goes through JSON text.
        return gson.toJson(numbersAsWritten.fromJson(gson.toJson(obj), TreeMap::class.java))
    }

    fun convertObjectToMap(obj: Any): Map<String, String> {
        val json = convertObjectToSortedJson(obj)
        // TypeToken keeps the generic Map<String, String> type at runtime, which a plain Class
        // cannot express.
        val typeToken = object : TypeToken<Map<String, String>>() {}.type
        return gson.fromJson<Map<String, String>>(json, typeToken)
    }

}
