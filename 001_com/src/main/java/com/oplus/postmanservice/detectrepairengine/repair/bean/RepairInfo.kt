/*
 * Holds one repair item's id, task name, module and type; a type equal to "manu" marks a manual
 * repair.
 */
package com.oplus.postmanservice.detectrepairengine.repair.bean

data class RepairInfo(
    val repairId: String,
    val taskName: String,
    val module: String,
    val type: String,
) {
    companion object {
        private const val TYPE_MANU = "manu"
    }

    /**
     * 是否是人工修复
     */
    fun isManualRepair(): Boolean {
        return TYPE_MANU == type
    }
}
