/*
 * Answers the mobile_detect_self_support_item command by passing the request text to
 * DetectRepairManager and sending the reply back through the DataHandler under the matching
 * _result command. handle first claims the self-diagnosis detect status and refuses the request if
 * it cannot. It then chooses the async or sync path by the installed health-check app's version
 * code. Both paths release the status through DetectFilter.resetIdleStatus when the request
 * succeeds or fails. The sync path blocks the caller on a latch for up to three seconds and shares
 * mLock and mResult with its subscriber callback.
 */
package com.oplus.postmanservice.self.protocol

import android.annotation.SuppressLint
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.common.BaseProtocol
import com.oplus.postmanservice.protocol.exception.HandleException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class MobileDetectSelfSupportItem : BaseProtocol {

    companion object {
        private const val TAG = "MobileDetectSelfSupport"

        private const val COMMAND_MOBILE_SELF_SUPPORT_ITEM = "mobile_detect_self_support_item"
        private const val COMMAND_MOBILE_SELF_SUPPORT_ITEM_RESULT =
            "mobile_detect_self_support_item_result"
        /**
         * Upper bound, in seconds, for how long handleSync blocks waiting for a result.
         */
        private const val THREE_SECONDS = 3L

        //healthCheck 版本号不低于此值时异步处理
        private const val MIN_HEALTH_CHECK_VERSION = 13006001L
    }

    /**
     * Created fresh in each handleSync call before subscribing; the success callback counts it
     * down so the waiting thread wakes before the timeout.
     */
    private lateinit var mLock: CountDownLatch
    /**
     * Cleared before each sync request so a result from an earlier call is not sent again; written
     * by the subscriber and read after the wait.
     */
    private var mResult: String? = null

    private fun checkHealthCheckVersionCode(): Boolean {
        val verCode = CommonUtils.getVersionCode(ContextUtils.getContext(), "com.coloros.healthcheck")
        Log.i(TAG, "HealthCheck version:$verCode")
        // A version code equal to the minimum counts as new enough and selects the async path.
        return verCode >= MIN_HEALTH_CHECK_VERSION
    }

    @SuppressLint("CheckResult")
    private fun handleAsync(protocol: String, dataHandler: DataHandler) {
        // Returns at once; the reply is sent later from the subscriber, so handle does not block
        // on this path.
        DetectRepairManager.getInstance().request(COMMAND_MOBILE_SELF_SUPPORT_ITEM, protocol)
            .subscribe({ result ->
                Log.i(TAG, "end $COMMAND_MOBILE_SELF_SUPPORT_ITEM")
                val jObj = result.toJsonObject("command" to COMMAND_MOBILE_SELF_SUPPORT_ITEM_RESULT)
                dataHandler.sendWithPre(jObj, false)
                DetectFilter.resetIdleStatus()
            },
                { e ->
                    DetectFilter.resetIdleStatus()
                    Log.e(TAG, "handle e:$e")
                }
            )
    }

    @SuppressLint("CheckResult")
    private fun handleSync(protocol: String, dataHandler: DataHandler) {
        mLock = CountDownLatch(1)
        mResult = null
        DetectRepairManager.getInstance().request(COMMAND_MOBILE_SELF_SUPPORT_ITEM, protocol)
            .subscribe(
                { result ->
                    Log.i(TAG, "end $COMMAND_MOBILE_SELF_SUPPORT_ITEM")
                    mResult = result
                    mLock.countDown()
                    DetectFilter.resetIdleStatus()
                },
                { e ->
                    DetectFilter.resetIdleStatus()
                    Log.e(TAG, "handle e:$e")
                }
            )
        // If the request fails, the latch is never counted down, so the wait runs the full three
        // seconds and nothing is sent. A result that arrives after the timeout is also not sent,
        // though its callback still resets the idle status.
        mLock.await(THREE_SECONDS, TimeUnit.SECONDS)
        val result = mResult
        if (result != null) {
            val jObj = result.toJsonObject("command" to COMMAND_MOBILE_SELF_SUPPORT_ITEM_RESULT)
            dataHandler.sendWithPre(jObj, false)
        }
    }

    override fun protocolKey(): String {
        return COMMAND_MOBILE_SELF_SUPPORT_ITEM
    }

    @Throws(HandleException::class)
    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        Log.i(TAG, "start $COMMAND_MOBILE_SELF_SUPPORT_ITEM")

        // A false return means the status could not be taken, so HandleException(-1) is thrown
        // before any request is made.
        if (!DetectFilter.setDetectStatus(DetectTypeEnum.SELF_DIAGNOSIS)) {
            throw HandleException(-1)
        }

        if (checkHealthCheckVersionCode()) {
            handleAsync(protocol, dataHandler)
        } else {
            //旧版本 healthCheck：同步等待结果，最多三秒
            handleSync(protocol, dataHandler)
        }
    }
}
