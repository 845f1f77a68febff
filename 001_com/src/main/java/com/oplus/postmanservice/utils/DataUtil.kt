/*
 * Converts any object to a JSON string using a new default Gson instance on every call.
 */
package com.oplus.postmanservice.utils

import com.google.gson.Gson

public class DataUtil private constructor() {
    companion object {
        public fun getJsonString(body: Any): String {
            val gson = Gson()
            return gson.toJson(body)
        }
    }
}
