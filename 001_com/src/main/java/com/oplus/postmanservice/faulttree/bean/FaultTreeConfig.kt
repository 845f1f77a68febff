/*
 * Holds one fault tree configuration whose tree arrives as the JSON string ftm. getRootNote parses
 * it with Gson on the first call and caches the root node, so later calls return the same node.
 */
package com.oplus.postmanservice.faulttree.bean

import com.google.gson.Gson

data class FaultTreeConfig(
    val ftmSnapshotId: Long,
    val deviceType: String,
    val version: String,
    val nodeIdList: List<String>?,
    val deleteNodeIdList: List<String>?,
    val ftm: String
){
   private var faultTreeRootNote: FaultNode? = null

    /**
     * 解析根节点
     */
    fun getRootNote():FaultNode{
        if(faultTreeRootNote==null){
            faultTreeRootNote = Gson().fromJson(ftm, FaultNode::class.java)
        }
        return faultTreeRootNote!!
    }
}
