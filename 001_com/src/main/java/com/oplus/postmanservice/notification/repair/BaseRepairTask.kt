/*
 * Runs one notification repair and reports its result string through sendMessage. Global repair
 * ids go straight to NotificationDetectManager. Any other id is matched against the detected app
 * list by the pkg and uid entries in repairParam, and the repair runs once for each matching app.
 */
package com.oplus.postmanservice.notification.repair

import android.content.Context
import com.oplus.postmanservice.notification.NotificationDetectManager
import com.oplus.postmanservice.notification.NotificationUtils
import com.oplus.postmanservice.repair.RepairTask
import com.oplus.postmanservice.repair.listener.IRepairListener
import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoItem
import com.oplus.thirdkit.sdk.util.AppListUtils
import java.util.HashMap

open class BaseRepairTask(
    context: Context,
    repairItem: String,
    repairParam: HashMap<String, String>,
    listener: IRepairListener
) : RepairTask(context, repairItem, repairParam, listener) {

    private val context: Context = context
    private val repairItem: String = repairItem
    private val repairParam: HashMap<String, String> = repairParam

    override fun execute() {
        var result: String
        if (NotificationUtils.isGlobalRepairId(repairItem)) {
            result = NotificationDetectManager.getInstance().runRepair(repairItem)
        } else {
            val targetPkg = repairParam["pkg"]
            val targetUid = repairParam["uid"]
            // The !! throws if AppListUtils returns null, so execute never reaches sendMessage in
            // that case.
            val detectedAppList = AppListUtils.getAppList(context)!!
            // "SUCCESS" is sent when no app matches. With several matches, only the last repair's
            // result is sent.
            result = "SUCCESS"
            detectedAppList
                .filter { it.pkg == targetPkg && it.uid == (targetUid?.toInt() ?: 0) }
                .forEach { app: AppInfoItem ->
                    result = NotificationDetectManager.getInstance().runRepair(repairItem, app)
                }
        }
        sendMessage(result)
    }
}
