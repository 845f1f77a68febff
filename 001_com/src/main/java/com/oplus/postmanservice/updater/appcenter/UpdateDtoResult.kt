/*
 * Holds a serializable result with a code, a message and a nullable list of UpdateDto entries, and
 * renders them as one line of text.
 */
package com.oplus.postmanservice.updater.appcenter

import java.io.Serializable

/**
 * upgradeCheck接口结果DTO类
 */
class UpdateDtoResult : Serializable {
    /**
     * 结果代码
     */
    var code: String? = null

    /**
     * 结果信息
     */
    var msg: String? = null

    /**
     * 应用升级结果数据
     */
    var data: List<UpdateDto>? = null
    override fun toString(): String {
        // Only msg is quoted; data prints through UpdateDto's data-class toString, and null fields
        // print as "null".
        return "UpdateDtoResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}'
    }

    companion object {
        private const val serialVersionUID = 5350500526323043595L

        /**
         * 成功结果码
         */
        const val SUCCESS = "000000"
    }
}
