/*
 * Response wrapper with a code, a message and PrivilegeDto lists keyed by string.
 */
package com.oplus.postmanservice.updater.appcenter

data class PrivilegeDtoResult(
    var code: String? = "",
    var msg: String? = "",
    var data: Map<String, List<PrivilegeDto>>? = emptyMap(),
)
