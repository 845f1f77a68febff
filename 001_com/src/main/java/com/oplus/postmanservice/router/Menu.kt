/*
 * Describes one menu entry read through Gson, whose action_type key maps to actionType;
 * TYPE_ACTIVITY and TYPE_SERVICE are its defined type values.
 */
package com.oplus.postmanservice.router

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Menu(
    var name: String,
    var id: String,
    @SerializedName("action_type")
    var actionType: Int,
    var action: String,
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 7219535912435766769L
        const val TYPE_ACTIVITY: Int = 1

        const val TYPE_SERVICE: Int = 2
    }


}
