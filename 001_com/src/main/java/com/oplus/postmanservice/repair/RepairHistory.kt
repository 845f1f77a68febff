/*
 * Static facade over RepairRecordsUtils that stores repair results and reads back the time of the
 * last successful repair for an id.
 */
package com.oplus.postmanservice.repair

import com.oplus.postmanservice.records.RepairRecordsUtils

object RepairHistory {
    @JvmStatic
    fun getLastRepairSuccessTime(repairId: String): Long {
        val record = RepairRecordsUtils.getInstance().queryLastRepairFromResult(
            repairId,
            "SUCCESS"
        )
        return record.repairTime
    }

    @JvmStatic
    fun saveRepairInfo(repairId: String, repairResult: String) {
        RepairRecordsUtils.getInstance().insertRepairResult(repairId, repairResult)
    }
}
