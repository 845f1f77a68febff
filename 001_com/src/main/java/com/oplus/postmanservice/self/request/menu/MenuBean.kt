/*
 * Gson-mapped menu entry holding an action string, an integer action type, an id and a display
 * name; the class body is empty.
 */
package com.oplus.postmanservice.self.request.menu

import com.google.gson.annotations.SerializedName

data class MenuBean @JvmOverloads constructor(
        @field:SerializedName("action")
        val action: String,

        @field:SerializedName("action_type")
        val actionType: Int,

        @field:SerializedName("id")
        val id: String,

        @field:SerializedName("name")
        val name: String
){

}
