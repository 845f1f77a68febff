/*
 * Reads a value from a stamp event's JSON log by a key path in which "#" separates nested keys,
 * and converts it to the requested return type. run parses event.logMap once and caches the map in
 * event.logMapObject for later calls on the same event. A missing value yields the second
 * argument, returned as an unformatted string, or else the type's default.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.faulttree.bean.MethodDefinition

object JsonValueMethod : FilterRuleMethod() {

    private const val KEY_SEPARATOR = "#"

    /**
     * Splits only at the first "#", so "a#b#c" looks up "a" and recurses with "b#c". A nested
     * value that is itself a JSON string is parsed again, so encoded objects can still be walked.
     * Any other non-map value ends the walk with null.
     */
    private fun jsonValue(key: String, json: Any?): Any? {
        if (json == null) {
            return null
        }
        var logMap: Map<String, Any?>?
        when (json) {
            is String -> {
                val gson = Gson()
                logMap = gson.fromJson(json, object : TypeToken<HashMap<String, Any?>>() {}.type)
            }
            is Map<*, *> -> {
                logMap = json as Map<String, Any?>
            }
            else -> {
                logMap = null
            }
        }

        if (logMap == null) {
            return null
        }

        if (!key.contains(KEY_SEPARATOR)) {
            return logMap[key]
        }

        var index = -1
        for ((i, k) in key.withIndex()) {
            if (k.toString() == KEY_SEPARATOR) {
                index = i
                break
            }
        }
        val nextKey = key.substring(index + 1)
        val thisKey = key.substring(0, index)
        return jsonValue(nextKey, logMap[thisKey])
    }

    override fun run(methodDefinition: MethodDefinition, event: StampEvent): Any? {
        val args = methodDefinition.args
        if (args.isNullOrEmpty()) {
            return ValueType.getDefault(methodDefinition.returnType)
        }
        val key = args[0]
        val defaultRet = if (args.size > 1) args[1] else null
        if (event.logMapObject == null) {
            val gson = Gson()
            event.logMapObject =
                gson.fromJson(event.logMap, object : TypeToken<HashMap<String, Any?>>() {}.type)
        }
        val ret = jsonValue(key, event.logMapObject)
        return if (ret == null) {
            defaultRet ?: ValueType.getDefault(methodDefinition.returnType)
        } else {
            ValueType.format(methodDefinition.returnType, ret)
        }
    }
}
