/*
 * Repair task that opens the storage backup and restore activity by explicit class name, then
 * reports success as soon as the launch is requested.
 */
package com.oplus.postmanservice.detectrepairengine.repair.task

import android.content.Context
import android.content.Intent

import com.oplus.postmanservice.repair.RepairTask
import com.oplus.postmanservice.repair.listener.IRepairListener

import java.util.HashMap

/**
 * 启动集中备份
 */
class StorageBackupTask(
    context: Context,
    repairItem: String?,
    repairParam: HashMap<String, String>?,
    listener: IRepairListener?
) : RepairTask(context, repairItem, repairParam, listener) {

    override fun execute() {
        val intent = Intent()
        intent.setClassName(context, "com.oplus.postmanservice.realtimediagengine.memory.StorageBackupRestoreActivity")
        // Lets the activity start from any Context, which need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        sendMessage("SUCCESS")
    }
}
