/*
 * Gson-mapped record for one check category, read from snake_case keys or their camelCase
 * alternates, nesting its item entries as CheckItemInfo objects.
 */
package com.oplus.postmanservice.self.request.checklist

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so a no-argument constructor exists and keys missing from the JSON
 * keep their empty, zero or false values.
 */
data class CheckCategoryInfo (
    @SerializedName(value = "category_key", alternate = arrayOf("categoryKey")) var categoryKey: String = "",
    @SerializedName(value = "item_name", alternate = arrayOf("itemName")) var itemName: String = "",
    @SerializedName(value = "item_des", alternate = arrayOf("itemDes")) var itemDes: String = "",
    @SerializedName(value = "detect_time", alternate = arrayOf("detectTime")) var detectTime: Int = 0,
    @SerializedName(value = "is_auto", alternate = arrayOf("isAuto")) var isAuto: Boolean = false,
    @SerializedName(value = "check_item_infos", alternate = arrayOf("checkItemInfos")) var checkItemInfoList: MutableList<CheckItemInfo> = mutableListOf()
)
