/*
 * Gson-mapped response that pairs a command string with the menu entries read from the JSON "data"
 * field.
 */
package com.oplus.postmanservice.self.request.menu

import com.google.gson.annotations.SerializedName

data class CheckMenuResult @JvmOverloads constructor(
        @field:SerializedName("command")
        val command: String,

        @field:SerializedName("data")
        val menus: List<MenuBean>
)
