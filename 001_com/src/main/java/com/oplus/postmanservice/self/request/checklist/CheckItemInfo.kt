/*
 * Gson-mapped record for one check item within a category, accepting snake_case keys or their
 * camelCase alternates.
 */
package com.oplus.postmanservice.self.request.checklist

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string or false, and a key missing from the JSON leaves that
 * default in place.
 */
data class CheckItemInfo (
    @SerializedName(value = "item_name", alternate = arrayOf("itemName")) var itemName: String = "",
    @SerializedName(value = "is_detect_history", alternate = arrayOf("isDetectHistory")) var isDetectHistory: Boolean = false,
    @SerializedName(value = "detect_no", alternate = arrayOf("detectNo")) var detectNo: String = "",
    @SerializedName(value = "category_id", alternate = arrayOf("categoryId")) var categoryId: String = ""
)
