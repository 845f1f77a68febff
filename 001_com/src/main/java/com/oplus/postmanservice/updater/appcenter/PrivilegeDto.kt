/*
 * One privilege entry; every field has a default, so it can be built with no arguments.
 */
package com.oplus.postmanservice.updater.appcenter

data class PrivilegeDto(
    var dynamicToken: String? = "",
    var detailStyle :Int = 0,
    var downloadAbility:Int = 0,
    var transMap: Map<String, String> = emptyMap(),
    var expire: Long = 0L,
)
