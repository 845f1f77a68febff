package com.oplus.postmanservice.detect.dependency

import android.text.TextUtils

class DependencyInfo(
    val detection: String,
    // 诊断项
    val list: List<String>,
    // 前序
    val byDependencies: MutableMap<String, DependencyInfo>,
    // 依赖项
    val dependencies: MutableMap<String, DependencyInfo>,
    // 优先级
    var priority: Int = 0,
) {

    /**
     * 判断循环依赖
     * true:非循环依赖
     * false：循环依赖
     */
    fun addDependency(dependency: DependencyInfo): Boolean {
        // Both directions are linked only when the check passes; on false the graph is left
        // unchanged.
        val isReachable: Boolean = isReachable(dependency.detection)
        if (isReachable) {
            dependencies[dependency.detection] = dependency
            dependency.byDependencies[detection] = this
        }
        return isReachable
    }

    /**
     * 优先级传递
     */
    fun propagatePriority() {

        // 后序增加优先级
        dependencies.forEach {
            // Each child gets its parent's priority plus one, e.g. root 0, child 1, grandchild 2.
            // A node reached through several parents keeps the value from the last visit.
            it.value.priority = priority + 1
        }

        // 深度优先遍历 子节点
        dependencies.forEach {
            it.value.propagatePriority()
        }
    }

    /**
     * 遍历检查是否能到达expected节点
     *
     * @param  module 目标诊断项ID
     * @return true:表示可到达
     *         false:表示不可到达
     */
    fun isReachable(module: String): Boolean {
        // A node with no parents is a root and accepts any module other than itself.
        if (byDependencies.isEmpty()) {
            return !TextUtils.equals(module, detection)
        }

        // Otherwise the module must be neither this node nor one of its direct parents.
        if (TextUtils.equals(module, detection) || byDependencies.containsKey(module)) {
            return false
        }

        // 深度优先遍历查找
        byDependencies.forEach {
            // Every parent must accept the module as well, checked recursively up to the roots.
            if (!it.value.isReachable(module)) {
                return false
            }
        }

        return true
    }

    override fun toString(): String {
        return "id=$detection priority=$priority"
    }
}
