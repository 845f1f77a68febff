/*
 * Request body for fetching the rules of the node IDs that the update check returned, under its
 * snapshot ID.
 */
package com.oplus.postmanservice.faulttree.update

internal data class GetRuleParam(
    val ftmSnapshotId: Long,
    val nodeIdList: List<String>,//需要获取的规则id
    val isNeedTag: Boolean = false,//服务端是否需要标签判断，是否需要做Tag逻辑判断
    val isNeedRule: Boolean = true,//是否需要返回规则数据，是否需要返回最新的规则
    val scene: String = "diagService"//业务场景
)
