/*
 * Shared registry that maps diagnosis sub-item ids to their parent detection. It builds a graph of
 * DependencyInfo nodes between parents and refuses any edge that would close a cycle. It also
 * looks up the stored results for a sub-item's accepted dependencies. registerItems must come
 * first, because addDependencies resolves ids against itemsMap when it is called. Callers then
 * write results into the map from getResultsMap and read them back through getDiagnosisResults.
 * Graph nodes are keyed by parent, while dependenciesMap and resultsMap are keyed by raw sub-item
 * ids.
 */
package com.oplus.postmanservice.detect.dependency

import android.util.Log
import com.oplus.postmanservice.detect.result.DiagnosisData

class DependencyQuery {

    /**
     * 表示某个诊断项可能依赖其他诊断项的信息
     */
    private val dependenciesMap: HashMap<String, List<String>> = HashMap()

    /**
     * 表示某个诊断项可能依赖其他诊断项的具体诊断结果
     */
    private val resultsMap: HashMap<String, DiagnosisData> = HashMap()

    /**
     * 表示某个诊断项实际上有个子项列表
     */
    private val itemsMap: HashMap<String, List<String>> = HashMap()

    /**
     * 维护每一个 DependencyInfo
     */
    private val infoMap: MutableMap<String, DependencyInfo> = linkedMapOf()

    companion object {

        private const val TAG = "DependencyQuery"

        // Built on first access under a lock, so every caller of instance shares the same four
        // maps.
        private val sInstance: DependencyQuery by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DependencyQuery()
        }

        /**
         * 获取唯一实例
         *
         * @return DependencyQuery
         */
        @JvmStatic
        val instance: DependencyQuery
            get() = sInstance
    }

    /**
     * Returns the live map rather than a copy, so external edits change what getDiagnosisResults
     * follows.
     */
    fun getDependenciesMap(): HashMap<String, List<String>> {
        return dependenciesMap
    }

    /**
     * Callers store results here, keyed by raw sub-item id, for getDiagnosisResults to find.
     */
    fun getResultsMap(): HashMap<String, DiagnosisData> {
        return resultsMap
    }

    fun getInfoMap(): Map<String, DependencyInfo> {
        return infoMap
    }

    /**
     * Replaces any earlier list for the same detection; call it before addDependencies for these
     * ids.
     */
    fun registerItems(detection: String, items: List<String>) {
        itemsMap[detection] = items
    }

    /**
     * 例如
     * Wifi 是否连上后 然后列出所有连上的Wifi名称，按这样添加到依赖
     * 1. self = 29   dependencies = 26, 27, 28
     * 2. self = 27   dependencies = 25
     * 3. self = 28   dependencies = 25, 30
     *
     * @param self
     * @param dependencies
     */
    fun addDependencies(self: String, dependencies: List<String>) {
        Log.i(TAG, "addDependencies $self $dependencies")

        // 还原实际 ID
        val realSelf = findDetectionFor(self)

        // Creates a node for each dependency's parent first, so the lookup in the accept loop
        // always finds an existing node.
        dependencies.forEach {
            val realItem = findDetectionFor(it)
            val dependencyInfo: DependencyInfo =
                infoMap.getOrDefault(realItem, DependencyInfo(detection = realItem, list = ArrayList(), byDependencies = LinkedHashMap(), dependencies = LinkedHashMap()))
            infoMap.putIfAbsent(realItem, dependencyInfo)
        }

        // An existing node is reused, so edges from several calls for the same parent build up on
        // one node.
        val dependencyInfo: DependencyInfo = infoMap.getOrDefault(realSelf, DependencyInfo(detection = realSelf, list = ArrayList(), byDependencies = LinkedHashMap(), dependencies = LinkedHashMap()))
        infoMap.putIfAbsent(realSelf, dependencyInfo)

        // Sub-items that share a parent become a single edge; for example, 25 and 30 under parent
        // P give [P].
        val realDependencies: MutableList<String> = ArrayList()
        dependencies.forEach {
            val realItem = findDetectionFor(it)
            if (!realDependencies.contains(realItem)) {
                realDependencies.add(realItem)
            }
        }

        // True when at least one dependency was added.
        var circularDependency = false
        val acceptedDependencies: MutableList<String> = ArrayList()
        // Each edge is checked against the graph as it stands, including edges accepted earlier in
        // this same loop.
        realDependencies.forEach {
            if (dependencyInfo.addDependency(infoMap.getOrDefault(it, DependencyInfo(detection = it, list = ArrayList(), byDependencies = LinkedHashMap(), dependencies = LinkedHashMap())))) {
                acceptedDependencies.add(it)
                circularDependency = true
            }
        }

        // 非循环依赖，放入依赖项
        if (circularDependency) {
            // Keyed by the raw self id and keeping raw ids whose parent was accepted. Example:
            // with items 1->[1.1,1.2] and 2->[2.1], addDependencies(2.1,[1.1]) links node 2 to
            // node 1 and stores 2.1->[1.1]. A later addDependencies(1.2,[2.1]) is refused, because
            // node 2 is already a parent of node 1, so 1.2 gets no entry.
            dependenciesMap[self] = dependencies.filter { acceptedDependencies.contains(findDetectionFor(it)) }
        }
    }

    // 根据 self 查找真实(父)诊断项

    /**
     *
     * 查找实际诊断项ID
     *
     * @param id 目标诊断项ID, 多级依赖 0->1->1.1:表示诊断项1使用id嵌套表示成诊断子项
     * @return String 父节点
     */
    fun findDetectionFor(id: String): String {
        // 找到所有的父节点
        val dependencies: MutableMap<String, List<String>> = LinkedHashMap()
        // itemsMap is a HashMap, so when an id appears in several lists, the chosen parent follows
        // hash iteration order, not registration order.
        itemsMap.forEach {
            if (it.value.contains(id)) {
                dependencies[it.key] = it.value
            }
        }

        // 先取第一个, 后面再改
        val parents: Set<String> = dependencies.keys

        // 根据案例 0->0.1 只取第一级的父节点
        var parent = ""
        if (parents.isNotEmpty()) {
            parent = parents.first()
        }

        return parent
    }

    /**
     * After this, item lists must be registered again, because id resolution depends on them.
     */
    fun clear() {
        dependenciesMap.clear()
        itemsMap.clear()
        infoMap.clear()
        resultsMap.clear()
    }

    /**
     * 获得该 detectItem 的诊断结果(可能是多个)
     *
     * @param detectItem String
     * @return List<DiagnosisData>
     */
    fun getDiagnosisResults(detectItem: String): List<DiagnosisData> {

        val resultList: MutableList<DiagnosisData> = ArrayList()
        val dependencies = dependenciesMap[detectItem]

        // A sub-item that was never added, or had no dependency accepted, gives an empty list.
        if (dependencies.isNullOrEmpty()) {
            return emptyList()
        }

        // Dependencies with no stored result are skipped, so the list can be shorter than the
        // dependency list.
        dependencies.forEach {
            val data = resultsMap[it]
            if (data != null) {
                resultList.add(data)
            }
        }

        return resultList
    }
}
