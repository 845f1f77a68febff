/*
 * Kotlin extensions around Gson that parse and build JSON, creating a new Gson instance on each
 * call.
 */
package com.oplus.postmanservice.common.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * desc   : Json
 */

fun String.toJsonObject(vararg map: Pair<String, String>): JsonObject {
    // Throws if the text is not a JSON object; the added pairs are stored as strings and replace
    // keys of the same name.
    val json = JsonParser.parseString(this).asJsonObject
    if (map.isEmpty()) {
        return json
    }
    for (item in map) {
        json.addProperty(item.first, item.second)
    }
    return json
}

fun Any.toJsonObject(vararg map: Pair<String, Any?>): JsonObject {
    val json = Gson().toJsonTree(this).asJsonObject
    if (map.isEmpty()) {
        return json
    }
    for (item in map) {
        val value = item.second
        // Values of any other type, null included, are logged and skipped.
        when (value) {
            is Boolean -> json.addProperty(item.first, value)
            is String -> json.addProperty(item.first, value)
            is Number -> json.addProperty(item.first, value)
            is JsonElement -> json.add(item.first, value)
            else -> Log.e("JSON", "unsupported type:" + value?.javaClass)
        }
    }
    return json
}

inline fun <reified T> String.fromJson(): T {
    val gson = Gson()
    return gson.fromJson(this, T::class.java)
}

inline fun <reified T> String.fromJsonArray(): List<T> {
    val gson = Gson()
    // The anonymous TypeToken subclass keeps List<T> with the reified T, so elements are built as
    // T and not as generic maps.
    return gson.fromJson(this, object : TypeToken<List<T>>() {}.type)
}

fun Any.toJson(): String = Gson().toJson(this)
