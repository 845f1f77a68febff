package com.oplus.postmanservice.protocol.common

import com.oplus.postmanservice.protocol.bean.Request

/**
 * 签名请求参数
 */
data class MobileSignSignatureRequest(val signature: String, val intranet: String) : Request()
