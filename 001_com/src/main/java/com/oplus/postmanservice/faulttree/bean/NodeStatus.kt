/*
 * Three-valued outcome of a fault node; UNKNOWN is the initial and reset state.
 */
package com.oplus.postmanservice.faulttree.bean

enum class NodeStatus {
    TRUE,FALSE,UNKNOWN
}
