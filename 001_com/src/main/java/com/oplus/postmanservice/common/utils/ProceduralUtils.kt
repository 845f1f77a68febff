/*
 * Ends a detection session. addEngineerProcess fills the package list that stopDetect later
 * force-stops. finish reads ValueHelper.isNeedReboot: when the flag is false it stops the listed
 * packages, and when it is true it opens RebootConfirmActivity and schedules a reboot five seconds
 * later.
 */
package com.oplus.postmanservice.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.oplus.postmanservice.android.api.WorkHandlerUtil
import java.util.ArrayList

/**
 * 称为进程工具类
 */
object ProceduralUtils {
    /**
     * Delay in milliseconds between opening the confirm screen and rebooting, so 5000 means 5 s.
     */
    private const val DELAY_REBOOT_RF = 5000L
    /**
     * The list stays empty until addEngineerProcess runs, so stopDetect called before then stops
     * nothing.
     */
    private val mDetectProcess = ArrayList<String>()
    private const val PKG_NAME_ENGINEER_MODE = "com.oplus.engineermode"
    private const val PKG_NAME_ENGINEER_NETWORK = "com.oplus.engineernetwork"

    @JvmStatic
    fun addEngineerProcess() {
        mDetectProcess.add(PKG_NAME_ENGINEER_MODE)
        mDetectProcess.add(PKG_NAME_ENGINEER_NETWORK)
        mDetectProcess.add("com.oplus.engineercamera")
    }

    // 结束测试之后的动作
    @JvmStatic
    fun finish() {
        if (!ValueHelper.isNeedReboot) {
            // 结束检测服务
            finishDetect()
        } else {
            // 结束测试界面，显示 “重启重启”
            showRfRebootDialog()
        }
    }

    // 是否需要立即结束测试
    @JvmStatic
    fun isFinishImmediately(): Boolean {
        // Returns true exactly when finish would take the stop-packages branch instead of the
        // reboot branch.
        return !ValueHelper.isNeedReboot
    }

    @JvmStatic
    private fun showRfRebootDialog() {
        ContextUtils.getContext().startActivity(Intent().apply {
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that
            // is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            setClassName(
                ContextUtils.getContext(),
                "com.oplus.postmanservice.detectrepairengine.interact.RebootConfirmActivity"
            )
        })
        // The reboot is posted to the work handler right after the activity is launched.
        WorkHandlerUtil.getInstance().postDelayed({ rebootDevice() }, DELAY_REBOOT_RF)
    }

    // 关闭测试进行,也就是工程模式
    @JvmStatic
    fun finishDetect() {
        stopDetect()
    }

    @JvmStatic
    @SuppressLint("MissingPermission")
    fun rebootDevice() {
        val pm =
            ContextUtils.getContext()
                .getSystemService(Context.POWER_SERVICE) as PowerManager
        pm.reboot("")
    }

    @JvmStatic
    @SuppressLint("MissingPermission")
    fun stopDetect() {
        // Each listed package is stopped in insertion order through CommonUtils.stopPackageInner.
        for (pkgName in mDetectProcess) {
            CommonUtils.stopPackageInner(pkgName)
        }
    }
}
