/*
 * Loads the fault-tree configuration JSON and splits it into separate fault trees keyed by
 * diagnosis id. parse reads the current config and falls back to the asset config when the current
 * text is malformed JSON. It then records the config's version and snapshot id through
 * ConfigHelper and walks the node tree from its root.
 */
package com.oplus.postmanservice.faulttree.parse

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.faulttree.ConfigHelper
import com.oplus.postmanservice.faulttree.bean.FaultNode
import com.oplus.postmanservice.faulttree.bean.FaultTree
import com.oplus.postmanservice.faulttree.bean.FaultTreeConfig

class FaultTreeParser {
    companion object {
        private const val TAG = "FaultTreeParser"
    }
    /**
     * Depth-first: a node whose diagId is exactly six characters becomes a tree, and its subtree
     * is not searched further; any other node is descended into. A repeated diagId overwrites the
     * earlier tree but keeps its map position.
     */
    private fun findFaultTree(faultNode: FaultNode, faultTreeMap: MutableMap<String, FaultTree>) {
        if (faultNode.diagId != null && faultNode.diagId.length == 6) {
            faultTreeMap[faultNode.diagId] =
                FaultTree(faultNode.diagId, faultNode.label, faultNode)
        } else if (faultNode.children != null) {
            for (faultNodeChildren in faultNode.children) {
                findFaultTree(faultNodeChildren, faultTreeMap)
            }
        }
    }

    fun parse(): Map<String, FaultTree> {
        val map = LinkedHashMap<String, FaultTree>()
        val faultTreeConfig: FaultTreeConfig = try {
            val loadText = ConfigHelper.readCurrentFaultTreeConfig()
            Gson().fromJson(loadText, FaultTreeConfig::class.java)
        } catch (e: JsonSyntaxException) {
            Log.e(TAG, "parse failed because $e")
            val loadText = ConfigHelper.getAssetsFaultTreeConfig()
            Gson().fromJson(loadText, FaultTreeConfig::class.java)
        }
        ConfigHelper.setCurrentFaultTreeVersion(faultTreeConfig.version)
        ConfigHelper.setCurrentFaultTreeId(faultTreeConfig.ftmSnapshotId)
        findFaultTree(faultTreeConfig.getRootNote(), map)
        return map
    }


}
