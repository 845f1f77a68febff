/*
 * Builds the reply to a menu request from the remote router's menu list and sends it as a JSON
 * object through the given DataHandler, in one synchronous call that keeps no state between
 * requests.
 */
package com.oplus.postmanservice.self.protocol

import com.google.gson.annotations.SerializedName
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.common.BaseProtocol
import com.oplus.postmanservice.router.Menu
import com.oplus.postmanservice.router.PostmanRouter

/**
 * Answers "mobile_check_menu" with the menu list from PostmanRouter.getRemoteRouter(). It needs no
 * request data, so protocol and protocolVersion are ignored.
 */
class MobileCheckMenu : BaseProtocol {

    companion object {
        private const val COMMAND_MOBILE_CHECK_MENU = "mobile_check_menu"
        private const val COMMAND_MOBILE__CHECK_MENU_RESULT = "mobile_check_menu_result"
    }

    /**
     * Serialized through the SerializedName keys, so the reply has the shape {"command":
     * "mobile_check_menu_result", "data": [menus]}.
     */
    data class MenuResult(
            @SerializedName("command")
            val command: String,
            @SerializedName("data")
            val data: List<Menu>
    )

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        val menuResult = MenuResult(COMMAND_MOBILE__CHECK_MENU_RESULT, PostmanRouter.getRemoteRouter().getMenu())
        dataHandler.sendWithPre(menuResult.toJsonObject(),
            false)
    }

    /**
     * Requests are matched on this key, while the reply goes out under the separate _result
     * command.
     */
    override fun protocolKey(): String {
        return COMMAND_MOBILE_CHECK_MENU
    }
}
