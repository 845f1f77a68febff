/*
 * Request body naming a source package and the packages to download.
 */
package com.oplus.postmanservice.updater.appcenter

data class PrivilegeRequestInfo(
    var srcPkg: String? = "",
    var downloadPkgs: List<String>? = emptyList(),
)
