/*
 * Only forwards context, repair item, parameters and listener to BaseRepairTask, which runs the
 * repair and reports its result string.
 */
package com.oplus.postmanservice.notification.repair

import android.content.Context
import com.oplus.postmanservice.repair.listener.IRepairListener
import java.util.HashMap

class AppDataUsageTask(
    context: Context,
    repairItem: String,
    repairParam: HashMap<String, String>,
    listener: IRepairListener
) : BaseRepairTask(context, repairItem, repairParam, listener)
