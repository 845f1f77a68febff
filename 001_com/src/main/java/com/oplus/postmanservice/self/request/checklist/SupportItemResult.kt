/*
 * Pairs a command string with the list of check categories read from the item_infos key.
 */
package com.oplus.postmanservice.self.request.checklist

import com.google.gson.annotations.SerializedName

data class SupportItemResult(
    @SerializedName("command") var command: String = "",
    @SerializedName("item_infos") var items : MutableList<CheckCategoryInfo> = mutableListOf()
)
