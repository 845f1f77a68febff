/*
 * Request body for the fault tree update check. checkFaultTreeUpdate builds it from the device
 * type and the stored fault tree version and snapshot ID.
 */
package com.oplus.postmanservice.faulttree.update

internal data class ConfigParam(
        val deviceType: String,//设备类型：phone(手机设备) tablet(平板设备)
        val ftmVersion: String,//故障树版本
        val ftmSnapshotId: Long,//故障树快照ID，服务端源数据故障树版本号
        val colorOsVersion: Int,//系统大版本
        val serviceVersion: String,//vn包版本
        val scene: String = "diagService"
) {
    companion object {
        /**
         * The device type value is chosen from these two by JudgeUtils.isTablet().
         */
        const val PHONE = "phone"
        const val TABLE = "tablet"
    }
}
