/*
 * Answers a "burn_camera_file" request by running one detection item through DetectRepairManager
 * and reporting the outcome back to the caller. The outcome is sent as an encrypted
 * "burn_camera_file_result" response with code "1" for success, "0" for failure or "2" for
 * timeout. The subscription to the detection stream is held in one field, which a new request or a
 * completed result disposes. A non-final Success result is parsed as BurnDetectResult JSON. Only
 * its first diagnosis entry decides the code.
 */
package com.oplus.postmanservice.protocol

import android.text.TextUtils
import com.google.gson.Gson
import com.oplus.postmanservice.common.utils.DeviceInfoUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand
import com.oplus.postmanservice.detectrepair.api.result.DetectResult
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseSignProtocol
import io.reactivex.rxjava3.disposables.Disposable

class BurnCameraFile : BaseSignProtocol() {

    /**
     * Subscription for the current burn run, shared by startBurning and detectSuccess.
     */
    private var mDisposable: Disposable? = null

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        super.handle(protocol, protocolVersion, dataHandler)
        Log.d(TAG, "handle: protocol=$protocol")
        startBurning(protocolVersion, dataHandler)
    }

    /**
     * When completed is true, nothing is parsed or sent, and the stream is released.
     */
    private fun detectSuccess(result: String?, completed: Boolean, dataHandler: DataHandler, protocolVersion: String) {
        if (completed) {
            mDisposable?.dispose()
        }
        else {
            val detectResult = Gson().fromJson(result, BurnDetectResult::class.java)
            val diagResult = detectResult.dataList?.first()
            // Success needs a first diagnosis entry whose result equals the NORMAL code. A null
            // list or entry falls through to the else branch.
            if (diagResult != null && diagResult.result == DiagnosisResult.NORMAL.code) {
                sendToCaller(RESULT_SUCCESS, dataHandler, protocolVersion)
            } else {
                // For example, a failed entry whose first inner item has errorNo "t5" is sent as
                // "2". Any other or missing error number is sent as "0".
                val errorCode = diagResult?.dataList?.first()?.errorNo
                if (TextUtils.equals("t5", errorCode)) {
                    sendToCaller(RESULT_TIME_OUT, dataHandler, protocolVersion)
                }
                else {
                    sendToCaller(RESULT_FAIL, dataHandler, protocolVersion)
                }
            }
        }
    }

    /**
     * The command asks for exactly one item, the camera burn entry.
     */
    private fun generateDetectCmd(protocolVersion: String): DetectCommand {
        return DetectCommand(
            detectingNum = arrayListOf(CAMERA_BURN_FILE),
            protocolVersion = protocolVersion,
            deviceType = DeviceInfoUtils.getDeviceType()
        )
    }

    /**
     * Maps the internal outcome names to the wire codes "1", "0" and "2".
     */
    private fun sendToCaller(result: String, dataHandler: DataHandler, protocolVersion: String) {
        when (result) {
            RESULT_SUCCESS -> {
                sendWithPre(dataHandler, protocolVersion, "1")
            }
            RESULT_FAIL -> {
                sendWithPre(dataHandler, protocolVersion, "0")
            }
            RESULT_TIME_OUT -> {
                sendWithPre(dataHandler, protocolVersion, "2")
            }
            else -> {
                Log.e(TAG, "sendToCaller: else happened")
            }
        }
    }

    private fun sendWithPre(dataHandler: DataHandler, protocolVersion: String, resultCode: String) {
        val response = Response(COMMAND_BURN_CAMERA_FILE_RESULT, protocolVersion, resultCode)
        // The payload is the bare result code under the result command name.
        dataHandler.sendWithPre(response.toJsonObject(), shouldEncrypt = true)
    }

    private fun startBurning(protocolVersion: String, dataHandler: DataHandler) {
        Log.d(TAG, "startBurning: ")
        // Dropping the earlier subscription means that repeating the request leaves only one
        // stream able to send replies.
        mDisposable?.dispose()

        mDisposable = DetectRepairManager.getInstance().detect(generateDetectCmd(protocolVersion))
            .subscribe(
                { result ->
                    Log.i(TAG, "burning result: $result")
                    // Result types other than Success and Cancel are logged and get no reply.
                    when(result) {
                        is DetectResult.Success -> {
                            detectSuccess(result.result, result.completed, dataHandler, protocolVersion)
                        }
                        is DetectResult.Cancel -> {
                            // A cancelled run is reported as a plain failure, "0", not as a
                            // timeout.
                            sendToCaller(RESULT_FAIL, dataHandler, protocolVersion)
                        }
                        else -> {

                        }
                    }
                },
                {
                    // A stream error also sends "0", so the caller still gets an answer.
                    Log.e(TAG, "startBurning: throwable=${it}")
                    sendToCaller(RESULT_FAIL, dataHandler, protocolVersion)
                }
            )
    }

    /**
     * Returns the command name this handler answers to.
     */
    override fun protocolKey(): String {
        return COMMAND_BURN_CAMERA_FILE
    }

    companion object {
        private const val TAG = "BurnCameraFile"
        //相机烧录
        private const val CAMERA_BURN_FILE = "070207"
        private const val COMMAND_BURN_CAMERA_FILE = "burn_camera_file"
        private const val COMMAND_BURN_CAMERA_FILE_RESULT = "burn_camera_file_result"

        private const val RESULT_SUCCESS = "success"
        private const val RESULT_FAIL = "fail"
        private const val RESULT_TIME_OUT = "Timeout"
    }
}
