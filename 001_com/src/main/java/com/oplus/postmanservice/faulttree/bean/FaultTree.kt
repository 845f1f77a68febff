/*
 * Pairs a diagnosis id and a name with a fault tree's root node.
 */
package com.oplus.postmanservice.faulttree.bean

data class FaultTree(
    val diagId: String,
    val name:String,
    val faultNode: FaultNode
)
