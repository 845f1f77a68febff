package com.oplus.postmanservice.faulttree.rule

/**
 * The variables that fault-tree rules share while one tree is analysed; rule scripts read and write
 * it as a map. A missing or non-boolean flag reads as false.
 */
class AnyMap : HashMap<String, Any?>() {
    fun getBoolean(key: String): Boolean = this[key] as? Boolean ?: false

    fun putBoolean(key: String, value: Boolean) {
        this[key] = value
    }
}
